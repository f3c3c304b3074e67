/*
 * Stand-in for com.kf5sdk.init.KF5SDKConfig (KF5 customer-service SDK). Plain stand-in: the
 * support chat and feedback service is not rebuilt, so signing in reports failure and the chat and
 * feedback screens only say that the service is unavailable.
 */
package com.kf5sdk.init;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.kf5sdk.api.CallBack;

public enum KF5SDKConfig {
    INSTANCE;

    private static final String UNAVAILABLE = "客服系统暂不可用";

    public void init(Context context, UserInfo userInfo, CallBack callBack) {
        if (callBack != null) {
            callBack.onFailure(UNAVAILABLE);
        }
    }

    public void startKF5ChatActivity(Activity activity) {
        Toast.makeText(activity, UNAVAILABLE, Toast.LENGTH_SHORT).show();
    }

    public void startFeedBackListActivity(Activity activity) {
        Toast.makeText(activity, UNAVAILABLE, Toast.LENGTH_SHORT).show();
    }
}
