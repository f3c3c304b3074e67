/*
 * Marker that shows a number set through setData with two decimals, ignoring the entry passed to
 * refreshContent. setData must come before refreshContent, since the text changes only there; with
 * zero offsets the caller places it. For example, 1234.5 shows as "1234.50".
 */
package com.belrilix.raltafen.kline.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.belrilix.raltafen.R;

import java.text.DecimalFormat;

public class MyLeftMarkerView extends MarkerView{

    protected DecimalFormat format = new DecimalFormat("#0.00");
    private TextView valueText;
    private float value;

    public MyLeftMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The inflated layout must contain a TextView with id marker_tv.
        valueText = (TextView) findViewById(R.id.marker_tv);
        valueText.setTextSize(10);
    }

    public void setData(float value) {
        this.value = value;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        valueText.setText(format.format(value));
    }

    @Override
    public int getXOffset(float xpos) {
        return 0;
    }

    @Override
    public int getYOffset(float ypos) {
        return 0;
    }
}
