/*
 * Stand-in for com.sina.weibo.sdk.api.WebpageObject (old Weibo SDK): a linked page. Fields: a the
 * url, c_3 its id, d title, e description, g default text; a(Bitmap) sets the thumbnail.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String a;
    public String c_3;
    public String d;
    public String e;
    public String g;
    private Bitmap thumb;

    public void a(Bitmap bitmap) {
        thumb = bitmap;
    }
}
