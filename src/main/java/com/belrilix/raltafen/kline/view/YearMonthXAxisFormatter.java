/*
 * Shortens x-axis labels in the form yyyyMMdd to year and month for the charting library and
 * leaves all other labels unchanged.
 */
package com.belrilix.raltafen.kline.view;

import android.text.TextUtils;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YearMonthXAxisFormatter implements XAxisValueFormatter {

    @Override
    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
        String str = "";
        // yyyyMMdd -> yyyy-MM
        if (!TextUtils.isEmpty(original) && original.length() == 8) {
            // The day digits are discarded, so "20170315" becomes "2017-03" and every point in a
            // month gets the same label.
            str = new StringBuffer().append(original.substring(0, 4) + "-")
                    .append(original.substring(4, 6))
                    .toString();
        }else{
            // Twelve-character timestamps, empty labels and null labels are returned as they are.
            str = original;
        }

        return str;
    }
}
