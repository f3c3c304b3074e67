/*
 * Stand-in for com.kf5sdk.init.KF5SDKInitializer (KF5 customer-service SDK). Plain stand-in: the
 * support chat service is not rebuilt, so there is nothing to set up.
 */
package com.kf5sdk.init;

import android.content.Context;

public class KF5SDKInitializer {

    public static void initialize(Context context) {
    }
}
