package com.raltafen.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 类说明：时间工具类（交易日期格式 yyyyMMdd，时间格式 HHmmss）
 */
public class TimeUtil {

    /**
     * 一周后的日期，格式 yyyyMMdd
     */
    public static String getDateOneWeekLater() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * 为时间插入冒号：HHmmss 转为 HH:mm:ss，HHmm 转为 HH:mm。末尾不是4位或6位数字的原样返回。
     */
    public static String insertColon(String time) {
        if (time == null) {
            return null;
        }
        String digits = time.trim();
        int n = digits.length();
        int count = 0;
        while (count < n && Character.isDigit(digits.charAt(n - 1 - count))) {
            count++;
        }
        if (count >= 6) {
            return digits.substring(0, n - 6) + digits.substring(n - 6, n - 4) + ":"
                    + digits.substring(n - 4, n - 2) + ":" + digits.substring(n - 2);
        }
        if (count == 4) {
            return digits.substring(0, n - 4) + digits.substring(n - 4, n - 2) + ":" + digits.substring(n - 2);
        }
        return time;
    }
}
