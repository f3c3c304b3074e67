/*
 * Formats volume-axis values: the constructor fixes a divisor, a number pattern and a unit suffix,
 * and each axis value is then scaled by the divisor and printed, with zero shown as the suffix.
 */
package com.belrilix.raltafen.kline;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * 成交量规则
 */
public class VolumeAxisFormatter implements YAxisValueFormatter {

    private final int unit;
    private String unitLabel;
    private DecimalFormat format;

    /**
     * Unit 1 prints whole numbers; 10000 and every other unit print two decimals, such as "2.50".
     */
    public VolumeAxisFormatter(int unit) {
        switch (unit) {
            case 1:
                format = new DecimalFormat("#0");
                break;
            case 10000:
            default:

                format = new DecimalFormat("############.00");
                break;
        }
        this.unit = unit;

        unitLabel = labelFor(unit);

    }

    /**
     * The suffix comes from floor(log10): 10000 gives 4, so "万手"; 8 or more gives "亿手"; below 4,
     * such as 1, gives "手".
     */
    public String labelFor(float value) {
        int magnitude = (int) Math.floor(Math.log10(value));
        String unitLabel;
        if (magnitude >= 4 + 4) {
            unitLabel = "亿手";
        } else if (magnitude >= 4) {
            unitLabel = "万手";
        } else {
            unitLabel = "手";
        }
        return unitLabel;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        String label = null;
        // Only a suffix other than "手" divides the value, so unit 10000 turns 25000 into 2.5.
        if (!"手".equals(unitLabel)) {
            value = (value / unit);
        }
        // A zero tick prints the unit suffix instead of a number.
        if (value == 0) {
            label = unitLabel;
        } else {
            label = format.format(value);
        }

        return label;
    }
}
