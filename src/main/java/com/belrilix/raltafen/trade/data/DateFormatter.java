/*
 * Turns the compact trade date (yyyyMMdd) and time (HHmmss) strings into display form. A null
 * input becomes an empty string. Any other value that does not fit is returned untouched, so raw
 * server values can be passed straight in.
 */
package com.belrilix.raltafen.trade.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 交易日期/时间的显示格式: yyyyMMdd -> yyyy-MM-dd, HHmmss -> HH:mm:ss
 */
public class DateFormatter {

    /**
     * yyyyMMdd 转成 yyyy-MM-dd; 无法解析时原样返回
     */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd");
            // Strict parsing rejects days that do not exist, such as the 31st of a 30-day month,
            // instead of rolling them into the next month, so such a value comes back unchanged.
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(date.trim()));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * HHmmss 转成 HH:mm:ss (不足六位时前面补0); 无法解析时原样返回
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        String t = time.trim();
        // The digit check runs on the trimmed value, but a value that fails it comes back
        // untrimmed. For example, "93015" is padded to "093015" and shown as 09:30:15.
        if (!t.matches("\\d{1,6}")) {
            return time;
        }
        while (t.length() < 6) {
            t = "0" + t;
        }
        return t.substring(0, 2) + ":" + t.substring(2, 4) + ":" + t.substring(4, 6);
    }
}
