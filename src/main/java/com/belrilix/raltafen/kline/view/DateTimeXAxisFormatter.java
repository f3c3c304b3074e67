/*
 * Converts compact digit-string labels into shorter text for the charting library's x-axis,
 * choosing the layout by string length.
 */
package com.belrilix.raltafen.kline.view;

import android.text.TextUtils;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class DateTimeXAxisFormatter implements XAxisValueFormatter {

    @Override
    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
        String str = "";

        //yyyyMMddHHmm
        if (!TextUtils.isEmpty(original) && original.length() == 12) {
            // A 12-character value is read as yyyyMMddHHmm and the year is dropped, so
            // "201703151430" becomes "03-15 14:30".
            str = new StringBuffer().append(original.substring(4, 6) + "-")
                    .append(original.substring(6, 8) + " ")
                    .append(original.substring(8, 10))
                    .append(":" + original.substring(10, 12))
                    .toString();
        }
        else if(!TextUtils.isEmpty(original) && original.length() == 8){
            // An 8-character value keeps only the year and month, so "20170315" becomes "2017-03".
            str = new StringBuffer().append(original.substring(0, 4) + "-")
                    .append(original.substring(4, 6))
                    .toString();
        }else{
            // Null, empty and other lengths are returned as given, so null stays null.
            str = original;
        }

        return str;
    }
}
