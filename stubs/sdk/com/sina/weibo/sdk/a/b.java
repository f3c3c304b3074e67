/*
 * Stand-in for com.sina.weibo.sdk.a.b (old Weibo SDK, obfuscated name): an OAuth access token as
 * the app uses it. a()/a(String) uid, b()/b(String) access token, c()/c(String) refresh token,
 * d()/a(long) expiry time; a(Bundle) reads one from an authorisation result.
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class b {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    public static b a(Bundle bundle) {
        b token = new b();
        if (bundle != null) {
            token.a(bundle.getString("uid", ""));
            token.b(bundle.getString("access_token", ""));
            token.c(bundle.getString("refresh_token", ""));
            String expiresIn = bundle.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                try {
                    token.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
                } catch (NumberFormatException e) {
                    token.a(0L);
                }
            }
        }
        return token;
    }

    public String a() {
        return uid;
    }

    public void a(String uid) {
        this.uid = uid;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String b() {
        return token;
    }

    public void b(String token) {
        this.token = token;
    }

    public String c() {
        return refreshToken;
    }

    public void c(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long d() {
        return expiresTime;
    }
}
