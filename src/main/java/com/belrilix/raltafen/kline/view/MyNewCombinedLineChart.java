package com.belrilix.raltafen.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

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

    public MyNewCombinedLineChart(Context context) {
        super(context);
    }

    public MyNewCombinedLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNewCombinedLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

    @Override
    protected void drawMarkers(Canvas canvas) {

        if (!mDrawMarkerViews || !valuesToHighlight() || klines == null || leftMarker == null)
            return;

        for (int i = 0; i < mIndicesToHighlight.length; i++) {

            Highlight highlight = mIndicesToHighlight[i];
            if (highlight == null)
                continue;

            int xIndex = highlight.getXIndex();
            float deltaX = mXAxis != null ? mXAxis.mAxisRange
                    : (mData == null ? 0f : mData.getXValCount()) - 1f;

            // Only highlights inside the axis range and already revealed by an x animation are
            // drawn.
            if (xIndex > deltaX || xIndex > deltaX * mAnimator.getPhaseX() || xIndex >= klines.size())
                continue;

            Entry e = mData.getEntryForHighlight(highlight);

            // The lookup may return a neighbouring entry; only an exact x match gets markers.
            if (e == null || e.getXIndex() != xIndex)
                continue;

            float[] pos = getMarkerPosition(e, highlight);

            if (!mViewPortHandler.isInBounds(pos[0], pos[1])) {
                continue;
            }

            KLineBean bean = klines.get(xIndex);
            float[] closePos = new float[]{xIndex, bean.close};
            getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(closePos);

            leftMarker.setData(bean.close);
            topMarker.setData(formatDate(bean.date, xIndex));
            leftMarker.refreshContent(e, highlight);
            topMarker.refreshContent(e, highlight);
            measureMarker(leftMarker);
            measureMarker(topMarker);

            leftMarker.draw(canvas, mViewPortHandler.contentLeft(),
                    closePos[1] - leftMarker.getHeight() / 2);
            float topX = pos[0] - topMarker.getWidth() / 2;
            topX = Math.max(mViewPortHandler.contentLeft(),
                    Math.min(topX, mViewPortHandler.contentRight() - topMarker.getWidth()));
            topMarker.draw(canvas, topX, mViewPortHandler.contentTop());
        }
    }

    /** The date through the x axis formatter, as the axis labels show it. */
    private String formatDate(String date, int index) {
        XAxisValueFormatter formatter = mXAxis.getValueFormatter();
        return formatter == null ? date : formatter.getXValue(date, index, mViewPortHandler);
    }

    private void measureMarker(View marker) {
        // Measure unconstrained and lay out at the origin so getWidth is valid before draw.
        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
    }
}
