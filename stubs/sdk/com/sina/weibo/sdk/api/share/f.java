/*
 * Stand-in for com.sina.weibo.sdk.api.share.f (old Weibo SDK, obfuscated name): the share API as
 * the app calls it: a() registers the app, a(activity, request, auth, token, listener) sends a
 * share, a(intent, handler) hands a returned response to handler.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface f {
    boolean a();

    boolean a(Activity activity, i request, com.sina.weibo.sdk.a.a authInfo, String token, com.sina.weibo.sdk.a.c listener);

    boolean a(Intent intent, e.a handler);
}
