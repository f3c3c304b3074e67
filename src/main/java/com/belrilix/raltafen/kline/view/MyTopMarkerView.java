package com.belrilix.raltafen.kline.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.belrilix.raltafen.R;

/**
 * Shows the time text last given to setData (the highlighted point's time), drawn by the charts
 * along the top edge of the content area.
 */
public class MyTopMarkerView extends MarkerView {

    private TextView valueText;
    private String time;

    public MyTopMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The layout passed in must contain R.id.marker_tv. The size 10 is in sp.
        valueText = (TextView) findViewById(R.id.marker_tv);
        valueText.setTextSize(10);
    }

    public void setData(String time) {
        this.time = time;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        valueText.setText(time == null ? "" : time);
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
