/*
 * Stand-in for com.kf5sdk.init.KF5SDKConfig (KF5 customer-service SDK). Plain stand-in: the
 * support chat and feedback service is not rebuilt. Signing in succeeds for a user with a phone
 * number (a member) and fails for an anonymous one; the chat and feedback screens only say that
 * the service is unavailable. It keeps who it signed in and which screen it was last asked for.
 */
package com.kf5sdk.init;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.kf5sdk.api.CallBack;

public enum KF5SDKConfig {
    INSTANCE;

    private static final String UNAVAILABLE = "客服系统暂不可用";

    private UserInfo signedIn;
    private String lastScreen;

    public void init(Context context, UserInfo userInfo, CallBack callBack) {
        signedIn = userInfo != null && !TextUtils.isEmpty(userInfo.phone) ? userInfo : null;
        if (callBack != null) {
            if (signedIn != null) {
                callBack.onSuccess(signedIn.phone);
            } else {
                callBack.onFailure(UNAVAILABLE);
            }
        }
    }

    public void startKF5ChatActivity(Activity activity) {
        lastScreen = "chat";
        Toast.makeText(activity, UNAVAILABLE, Toast.LENGTH_SHORT).show();
    }

    public void startFeedBackListActivity(Activity activity) {
        lastScreen = "feedback";
        Toast.makeText(activity, UNAVAILABLE, Toast.LENGTH_SHORT).show();
    }

    /** The user the last init signed in, or null when it refused an anonymous one. */
    public UserInfo signedInUser() {
        return signedIn;
    }

    /** "chat" or "feedback": the screen last asked for. */
    public String lastScreen() {
        return lastScreen;
    }
}
