/*
 * Static helpers for K-line math: inclusive sums of close and volume, fixed-width code padding,
 * and choosing a Chinese lot unit by magnitude.
 */
package com.belrilix.raltafen.kline.chart;

import com.belrilix.raltafen.kline.bean.KLineBean;

import java.util.List;

public class KLineUtils {

    /**
     * The range start..end is inclusive, so start=0 and end=4 add five entries; a null bound
     * throws when unboxed, and an end past the list throws IndexOutOfBoundsException.
     */
    public static float sumClose(List<KLineBean> dataList, Integer start, Integer end) {
        float sum = 0;
        for (int i = start; i <= end; i++) {
            sum += dataList.get(i).close;
        }
        return sum;
    }

    /**
     * Same inclusive-range rule as sumClose, summing vol instead.
     */
    public static float sumVolume(List<KLineBean> data, Integer start, Integer end) {
        float sum = 0;
        for (int i = start; i <= end; i++) {
            sum += data.get(i).vol;
        }
        return sum;
    }

    /**
     * For lengths 11 to 16, keeps the first character, skips the second, drops the last three and
     * pads with zeros to 12 characters; e.g. ABCDEFGHIJKLM (13) becomes ACDEFGHIJ000. Other
     * lengths return the fixed fallback.
     */
    public static String padCode(String code) {
        if (code.length() == 16) {
            code = code.substring(0, 1) + code.substring(2, 13);
        } else if (code.length() == 15) {
            code = code.substring(0, 1) + code.substring(2, 12) + "0";
        } else if (code.length() == 14) {
            code = code.substring(0, 1) + code.substring(2, 11) + "00";
        } else if (code.length() == 13) {
            code = code.substring(0, 1) + code.substring(2, 10) + "000";
        } else if (code.length() == 12) {
            code = code.substring(0, 1) + code.substring(2, 9) + "0000";
        } else if (code.length() == 11) {
            code = code.substring(0, 1) + code.substring(2, 8) + "00000";
        } else {
            code = "000000000";
        }
        return code;
    }

    /**
     * 换算最佳手数
     */
    public static String volumeUnit(float value) {
        // pow is the decimal exponent: 250,000,000 gives 8 (亿手), 12,345 gives 4 (万手) and 999 gives
        // 2 (手). Zero or negative input makes log10 return -Infinity or NaN, which cast to
        // Integer.MIN_VALUE or 0, and both give 手.
        int pow = (int) Math.floor(Math.log10(value));
        if (pow >= 8) {
            return "亿手";
        } else if (pow >= 4) {
            return "万手";
        }
        return "手";
    }

    /**
     * 4 and 8 match the exponent thresholds in volumeUnit; any other unit, including null, gives
     * 1.
     */
    public static int unitMultiplier(String unit) {
        if ("万手".equals(unit))
            return 4;
        else if ("亿手".equals(unit))
            return 8;
        return 1;
    }

    public static float scaleBy(float value, int pow) {
        float v = value / 2.0F;
        return (value / v) * pow;
    }
}
