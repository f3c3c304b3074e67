/*
 * Writes the four values of a token under fixed keys in the com_weibo_sdk_android preferences
 * file, and reads them back into a new token object. saveToken and loadToken must keep the same
 * key names and value types to round-trip.
 */
package com.belrilix.raltafen.ui.activity.share.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 微博Token保存和加载
 */
public class WeiboTokenStore {

    /**
     * 保存 Token 对象到 SharedPreferences。
     * @param context 应用程序上下文环境。
     * @param token   Token 对象。
     */
    public static void saveToken(Context context, com.sina.weibo.sdk.a.b token) {
        // A null context or a null token returns without writing anything, which leaves any
        // earlier stored values in place.
        if (context == null || token == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", token.a());
        editor.putString("access_token", token.b());
        editor.putString("refresh_token", token.c());
        editor.putLong("expires_in", token.d());
        editor.commit();
    }

    /**
     * 从 SharedPreferences 读取 Token 信息。
     * @param context 应用程序上下文环境。
     * @return 返回 Token 对象。
     */
    public static com.sina.weibo.sdk.a.b loadToken(Context context) {
        com.sina.weibo.sdk.a.b token = null;
        if (context == null) {
            return token;
        }

        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        // Missing keys fall back to empty strings and 0, so a token object is returned even if
        // nothing was ever saved.
        token = new com.sina.weibo.sdk.a.b();
        token.a(pref.getString("uid", ""));
        token.b(pref.getString("access_token", ""));
        token.c(pref.getString("refresh_token", ""));
        token.a(pref.getLong("expires_in", 0L));
        return token;
    }
}
