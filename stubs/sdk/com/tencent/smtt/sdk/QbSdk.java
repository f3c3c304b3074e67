/*
 * Stands in for the TBS (X5) WebView SDK: QbSdk, the entry that prepares the X5 core.
 * The X5 core is never used here: initX5Environment reports that at once and starts no background work.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
