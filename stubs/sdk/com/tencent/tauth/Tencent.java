/*
 * Stand-in for com.tencent.tauth.Tencent (QQ connect SDK). Plain stand-in: there is no QQ client,
 * so no share result ever comes back through an activity result.
 */
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

public class Tencent extends c {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Hands a QQ result to listener; returns false when the result is not one (always, here).
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
