/*
 * Stand-in for cn.jpush.android.api.JPushInterface (JPush push service). Plain stand-in: the push
 * service is not rebuilt; no device is registered, so the registration id is empty.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debugMode;

    public static void init(Context context) {
        if (debugMode) {
            Log.d("JPushInterface", "init (push service not available)");
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
