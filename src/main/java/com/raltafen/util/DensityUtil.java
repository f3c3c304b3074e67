package com.raltafen.util;

import android.content.res.Resources;

/**
 * 类说明：屏幕密度换算
 */
public class DensityUtil {

    /**
     * dp转px，按屏幕密度四舍五入
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
