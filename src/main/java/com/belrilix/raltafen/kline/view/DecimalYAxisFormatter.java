/*
 * Formats y-axis values as plain decimal text for the charting library.
 */
package com.belrilix.raltafen.kline.view;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class DecimalYAxisFormatter implements YAxisValueFormatter {
    private DecimalFormat mDecimalFormat;

    public DecimalYAxisFormatter(){
        // The "##.##" pattern has no grouping and drops trailing zeros, so 3.10 shows as "3.1",
        // 12.0 as "12" and 1234.567 as "1234.57", with DecimalFormat's default HALF_EVEN rounding.
        mDecimalFormat = new DecimalFormat("##.##");
    }
    /**
     * 格式化输出，根据Y值返回
     */
    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return mDecimalFormat.format(value);
    }
}
