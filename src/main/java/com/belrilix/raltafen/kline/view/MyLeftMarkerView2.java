/*
 * Marker that shows a scaled number: setData divides large values down, refreshContent formats
 * them with at least four integer digits and two decimals, and trimZeros then removes the padding
 * and trailing zeros.
 */
package com.belrilix.raltafen.kline.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.belrilix.raltafen.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MyLeftMarkerView2 extends MarkerView{

    private DecimalFormat format = new DecimalFormat("#0000.00", new DecimalFormatSymbols(Locale.US));
    private TextView valueText;
    private float scaleValue(float value) {
        float v = value;
        // exp is the power of ten of v; zero or negative values give no usable exponent and pass
        // through unscaled.
        int exp = (int) Math.floor(Math.log10(v));
        // For example, 12,000,000 has exp 7 and becomes 0.12, 5,000 has exp 3 and becomes 0.5, and
        // 50 stays 50.
        if (exp >= 6) {
            v /= 100_000_000;   //一亿
        } else if (exp >= 2) {
            v /= 10_000;        //一万
        }

        return v;
    }
    private float value;

    public MyLeftMarkerView2(Context context, int layoutResource) {
        super(context, layoutResource);
        valueText = (TextView) findViewById(R.id.marker_tv);
        valueText.setTextSize(10);
    }

    public void setData(float value) {
        this.value = scaleValue(value);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        valueText.setText(trimZeros(format.format(value)));
    }

    @Override
    public int getXOffset(float xpos) {
        return 0;
    }

    @Override
    public int getYOffset(float ypos) {
        return 0;
    }

    /**
     * Relies on '.' as decimal separator, which format always uses.
     */
    public String trimZeros(String num) {
        // Parsing drops the leading zeros the pattern adds, so "0000.50" becomes "0.5" and
        // "0050.00" becomes "50".
        return BigDecimal.valueOf(Double.parseDouble(num)).stripTrailingZeros().toPlainString();

    }
}
