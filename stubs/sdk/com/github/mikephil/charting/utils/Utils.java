// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.utils.Utils): a plain replacement written from the app's calls.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

/** Unit conversions and text measuring shared by the charts. */
public final class Utils {

    private Utils() {
    }

    private static float density() {
        float d = Resources.getSystem().getDisplayMetrics().density;
        return d > 0 ? d : 1f;
    }

    public static float convertDpToPixel(float dp) {
        return dp * density();
    }

    public static float convertPixelsToDp(float px) {
        return px / density();
    }

    public static int calcTextWidth(Paint paint, String text) {
        return text == null ? 0 : (int) paint.measureText(text);
    }

    public static int calcTextHeight(Paint paint, String text) {
        if (text == null || text.length() == 0) return 0;
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        int h = r.height();
        // Text bounds may come back empty where no font metrics exist; fall back to the text size.
        return h > 0 ? h : (int) paint.getTextSize();
    }
}
