/*
 * Stand-in for com.sina.weibo.sdk.api.ImageObject (old Weibo SDK): the image of a post, set by
 * b(Bitmap).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap image;

    public void b(Bitmap bitmap) {
        image = bitmap;
    }
}
