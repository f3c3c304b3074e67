package com.belrilix.raltafen.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.belrilix.raltafen.kline.bean.KLineBean;

import java.util.List;

/**
 * Combined chart for candles and their moving averages, with the axes of MyNewCombinedBarChart, that
 * for the highlighted candle shows its close at the left content edge (level with the close) and its
 * date along the top edge.
 */
public class MyNewCombinedLineChart extends MyNewCombinedBarChart {

    private MyLeftMarkerView leftMarker;
    private MyTopMarkerView topMarker;

    private List<KLineBean> klines;

    public MyNewCombinedLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawMarkers(Canvas canvas) {

        if (!mDrawMarkerViews || !valuesToHighlight() || klines == null || leftMarker == null)
            return;

        for (Highlight highlight : mIndicesToHighlight) {
            Entry e = MyNewLineChart.exactEntry(mData, highlight, klines.size());
            if (e != null) {
                KLineBean bean = klines.get(e.getXIndex());
                float[] closePos = new float[]{e.getXIndex(), bean.close};
                getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(closePos);
                leftMarker.setData(bean.close);
                topMarker.setData(formatDate(bean.date, e.getXIndex()));
                MyNewLineChart.drawMarkers(canvas, mViewPortHandler, e, highlight, getMarkerPosition(e, highlight),
                        closePos[1], leftMarker, null, topMarker);
            }
        }
    }

    /**
     * klines must line up with the x indices, since drawMarkers reads them by xIndex. Call this
     * before any highlight is drawn.
     */
    public void bindData(MyLeftMarkerView leftMarker, MyTopMarkerView topMarker, List<KLineBean> klines) {
        this.leftMarker = leftMarker;
        this.topMarker = topMarker;
        this.klines = klines;
    }

    /** The date through the x axis formatter, as the axis labels show it. */
    private String formatDate(String date, int index) {
        XAxisValueFormatter formatter = mXAxis.getValueFormatter();
        return formatter == null ? date : formatter.getXValue(date, index, mViewPortHandler);
    }
}
