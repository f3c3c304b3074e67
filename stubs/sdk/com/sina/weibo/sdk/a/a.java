/*
 * Stand-in for com.sina.weibo.sdk.a.a (old Weibo SDK, obfuscated name): the app's authorisation
 * info (app key, redirect url, scope).
 */
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public a(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
