/*
 * Formats and rounds prices and amounts as text, applies a fixed buy or sell rate to a price, and
 * colours a change value in a TextView. Every method is static and builds a new DecimalFormat per
 * call, so no state is shared between calls.
 */
package com.belrilix.raltafen.trade.data;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.belrilix.raltafen.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PriceFormat {

    public static String formatPrice(String price) {
        // The pattern keeps two decimals and puts seven digits between grouping separators, so
        // 12345678.5 becomes "1,2345678.50"; symbols follow the default locale.
        DecimalFormat numberFormat = new DecimalFormat("#,######0.00");
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        return numberFormat.format(Float.parseFloat(price));
    }

    public static float roundPrice(double price) {
        // US symbols keep the decimal separator a '.', which Float.parseFloat reads back, e.g.
        // 3.14159 gives "3.14" and then 3.14f.
        DecimalFormat numberFormat = new DecimalFormat("#,######0.00", new DecimalFormatSymbols(Locale.US));
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        return Float.parseFloat(numberFormat.format(price));
    }


    /**
     * 按买卖方向调整价格
     *
     * @param direction true 买 false 卖
     */
    public static String adjustPrice(boolean direction, double price) {
        double adjustedPrice;
        // Buy raises the price by 0.16%, e.g. 100 becomes 100.16, and sell lowers it by the same
        // rate to 99.84; the "0.00" pattern rounds with DecimalFormat's default HALF_EVEN.
        if (direction) {
            adjustedPrice = price * 1.0016;
        } else {
            adjustedPrice = price * 0.9984;
        }

        // 保留两位小数
        DecimalFormat df = new DecimalFormat("0.00");
        df.format(adjustedPrice);
        return "" + df.format(adjustedPrice);
    }

    /**
     * direction B: 买  其他: 卖
     */

    public static String adjustPriceByDirection(String direction, double price) {
        double adjustedPrice;
        // Only the exact string "B" counts as buy; null or any other value takes the sell rate.
        if ("B".equals(direction)) {
            adjustedPrice = price * 1.0016;
        } else {
            adjustedPrice = price * 0.9984;
        }

        // 保留两位小数
        DecimalFormat df = new DecimalFormat("0.00");
        df.format(adjustedPrice);
        return "" + df.format(adjustedPrice);
    }


    public static String formatAmount(double amount) {
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        return df.format(amount);
    }


    /**
     * 涨跌颜色格式化展示
     */
    public static void showChange(Context context, TextView textView, double change) {
        String sChange = formatAmount(change);
        // The sign test uses the raw value, not the rounded text, so 0.004 shows "+0.00" in red;
        // negatives need no prefix because the format already adds '-', e.g. -1.5 shows "-1.50" in
        // green.
        if (change > 0) {
            textView.setText("+" + sChange);
            textView.setTextColor(context.getResources().getColor(R.color.common_red_color));
        } else if (change < 0) {
            textView.setText("" + sChange);
            textView.setTextColor(context.getResources().getColor(R.color.common_green_color));
        } else {
            textView.setText("" + sChange);
            textView.setTextColor(Color.BLACK);
        }
    }

}
