/*
 * Stand-in for com.sina.weibo.sdk.api.share.m (old Weibo SDK, obfuscated name): a(activity,
 * appKey) makes the share API. Plain stand-in: sharing needs the Weibo client, which is not here,
 * so registering fails, a share reports the failure to the auth listener, and no response ever
 * comes back.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboException;

public class m {

    public static f a(Activity activity, String appKey) {
        return new f() {
            @Override
            public boolean a() {
                return false;
            }

            @Override
            public boolean a(Activity activity, i request, com.sina.weibo.sdk.a.a authInfo, String token, com.sina.weibo.sdk.a.c listener) {
                if (listener != null) {
                    listener.a(new WeiboException("Weibo client not installed"));
                }
                return false;
            }

            @Override
            public boolean a(Intent intent, e.a handler) {
                return false;
            }
        };
    }
}
