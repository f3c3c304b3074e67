package com.belrilix.raltafen.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.belrilix.raltafen.kline.bean.MinutesBean;

import java.util.List;

/**
 * Minute price chart with the axes of MyLineChart that, level with the highlighted point, draws its
 * cjprice at the left edge and its per at the right edge inside the content area, and its time along
 * the top edge.
 */
public class MyNewLineChart extends MyLineChart {

    private MyLeftMarkerView leftMarker;
    private MyRightMarkerView rightMarker;
    private MyTopMarkerView topMarker;

    private List<MinutesBean> minutes;

    public MyNewLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * minutes must line up index for index with the x values, since drawMarkers reads it by
     * highlight xIndex. Call this before any highlight is drawn.
     */
    public void bindData(MyLeftMarkerView leftMarker, MyRightMarkerView rightMarker,
                         MyTopMarkerView topMarker, List<MinutesBean> minutes) {
        this.leftMarker = leftMarker;
        this.rightMarker = rightMarker;
        this.topMarker = topMarker;
        this.minutes = minutes;
    }

    @Override
    protected void drawMarkers(Canvas canvas) {

        if (!mDrawMarkerViews || !valuesToHighlight() || minutes == null || leftMarker == null)
            return;

        for (Highlight highlight : mIndicesToHighlight) {
            Entry e = exactEntry(mData, highlight, minutes.size());
            if (e == null)
                continue;
            MinutesBean bean = minutes.get(e.getXIndex());
            leftMarker.setData(bean.cjprice);
            rightMarker.setData(bean.per);
            topMarker.setData(formatTime(bean.time, e.getXIndex()));
            float[] pos = getMarkerPosition(e, highlight);
            drawMarkers(canvas, mViewPortHandler, e, highlight, pos, pos[1], leftMarker, rightMarker, topMarker);
        }
    }

    /**
     * The entry of highlight when it stands exactly at the highlight's x (the lookup may return a
     * neighbour) and has one of the count beans; else null.
     */
    static Entry exactEntry(ChartData<?> data, Highlight highlight, int count) {
        Entry e = highlight == null ? null : data.getEntryForHighlight(highlight);
        return e == null || e.getXIndex() != highlight.getXIndex() || e.getXIndex() >= count ? null : e;
    }

    /**
     * When pos lies in the content, draws the markers (their data set) of the highlighted e: left
     * inside the content's left edge centred on leftY, right (when given) inside its right edge centred
     * on pos, top along its top edge centred on pos but kept inside the content.
     */
    static void drawMarkers(Canvas canvas, ViewPortHandler port, Entry e, Highlight highlight, float[] pos,
                            float leftY, MarkerView left, MarkerView right, MarkerView top) {
        if (!port.isInBounds(pos[0], pos[1]))
            return;
        for (MarkerView marker : new MarkerView[]{left, right, top}) {
            if (marker == null)
                continue;
            marker.refreshContent(e, highlight);
            // Measure unconstrained and lay out at the origin so getWidth is valid before draw.
            marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        }
        left.draw(canvas, port.contentLeft(), leftY - left.getHeight() / 2);
        if (right != null)
            right.draw(canvas, port.contentRight() - right.getWidth(), pos[1] - right.getHeight() / 2);
        float topX = Math.min(pos[0] - top.getWidth() / 2, port.contentRight() - top.getWidth());
        top.draw(canvas, Math.max(port.contentLeft(), topX), port.contentTop());
    }

    /** The axis formatter when one is set, else yyyyMMddHHmm shown as MM-dd HH:mm. */
    private String formatTime(String time, int index) {
        XAxisValueFormatter formatter = mXAxis.getValueFormatter();
        if (formatter == null)
            formatter = new DateTimeXAxisFormatter();
        return formatter.getXValue(time, index, mViewPortHandler);
    }
}
