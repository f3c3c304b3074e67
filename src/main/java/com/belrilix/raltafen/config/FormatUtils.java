/*
 * Formats epoch timestamps as hours and minutes, and shortens large numbers into units of ten
 * thousand.
 */
package com.belrilix.raltafen.config;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtils {

    public static String formatTime(String dateTime) {
        String time = " ";
        if (dateTime != null && !TextUtils.isEmpty(dateTime)) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            // Appending "000" turns seconds into milliseconds, so "60" becomes 60000 ms.
            // Non-numeric input throws NumberFormatException.
            Date date = new Date(Long.parseLong(dateTime + "000"));
            time = format.format(date);
        }
        return time;
    }

    public static String formatTenThousand(String cv) {
        int i;
        float f = Float.parseFloat(cv);
        // floor(log10) gives the digit count minus one. "123456" gives 5, so the result is the
        // truncated 12 followed by 万, while "9999" gives 3 and comes back unchanged.
        i = (int) (Math.floor(Math.log10(f)));
        String newCV;
        if (i >= 4) {
            newCV = (int) (f / 10000) + "万";
        } else {
            newCV = "" + cv;
        }
        return newCV;
    }

    public static String formatTenThousandValue(String cv) {
        int i;
        float f = Float.parseFloat(cv);
        i = (int) (Math.floor(Math.log10(f)));
        String newCV;
        if (i >= 4) {
            newCV = (int) (f / 10000) + "万";
        } else {
            newCV = "" + cv;
        }
        return newCV;
    }

}
