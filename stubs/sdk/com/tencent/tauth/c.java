/*
 * Stand-in for com.tencent.tauth.c, the QQ connect SDK's (obfuscated) share API as this app calls
 * it: a(...) shares to a QQ friend, b(...) to QQ zone. Plain stand-in: sharing needs the QQ client,
 * which is not here, so each share reports an error to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class c {
    static final int ERROR_QQ_NOT_INSTALLED = -6;

    public void a(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener);
    }

    public void b(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener);
    }

    private void notAvailable(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ client not installed", null));
        }
    }
}
