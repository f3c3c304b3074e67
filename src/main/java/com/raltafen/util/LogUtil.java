package com.raltafen.util;

import android.util.Log;

/**
 * 类说明：日志工具类，错误级别输出
 */
public class LogUtil {
    private static final String TAG = "raltafen";

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logErrorWithTag(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
