/*
 * Shortens x-axis labels in the form yyyyMMddHHmm to hour and minute for the charting library and
 * leaves all other labels unchanged.
 */
package com.belrilix.raltafen.kline.view;

import android.text.TextUtils;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class TimeXAxisFormatter implements XAxisValueFormatter {

    @Override
    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
        String str = "";

        // yyyyMMddHHmm -> HH:mm
        if (!TextUtils.isEmpty(original) && original.length() == 12) {
            // Only characters 8 to 11 are used, so "201703151430" becomes "14:30".
            str = new StringBuffer().append(original.substring(8, 10))
                    .append(":" + original.substring(10, 12))
                    .toString();
        }else{
            // Labels of any other length, along with empty and null labels, pass through
            // untouched.
            str = original;
        }

        return str;
    }
}
