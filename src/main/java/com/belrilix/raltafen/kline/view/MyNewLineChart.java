package com.belrilix.raltafen.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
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

    public MyNewLineChart(Context context) {
        super(context);
    }

    public MyNewLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNewLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

        for (int i = 0; i < mIndicesToHighlight.length; i++) {

            Highlight highlight = mIndicesToHighlight[i];
            if (highlight == null)
                continue;

            int xIndex = highlight.getXIndex();
            float deltaX = mXAxis != null ? mXAxis.mAxisRange :
                    (mData == null ? 0f : mData.getXValCount()) - 1f;

            // Skips highlights past the axis range or not yet revealed by an x animation.
            if (xIndex > deltaX || xIndex > deltaX * mAnimator.getPhaseX() || xIndex >= minutes.size())
                continue;

            Entry e = mData.getEntryForHighlight(highlight);

            // The lookup may return a neighbouring entry; only an exact x match gets markers.
            if (e == null || e.getXIndex() != xIndex)
                continue;

            float[] pos = getMarkerPosition(e, highlight);

            if (!mViewPortHandler.isInBounds(pos[0], pos[1])) {
                continue;
            }

            MinutesBean bean = minutes.get(xIndex);
            leftMarker.setData(bean.cjprice);
            rightMarker.setData(bean.per);
            topMarker.setData(formatTime(bean.time, xIndex));
            leftMarker.refreshContent(e, highlight);
            rightMarker.refreshContent(e, highlight);
            topMarker.refreshContent(e, highlight);
            measureMarker(leftMarker);
            measureMarker(rightMarker);
            measureMarker(topMarker);

            // The side markers sit inside the content edges, vertically centred on the point; the
            // top marker is centred on the point's x but kept inside the content.
            leftMarker.draw(canvas, mViewPortHandler.contentLeft(),
                    pos[1] - leftMarker.getHeight() / 2);
            rightMarker.draw(canvas, mViewPortHandler.contentRight() - rightMarker.getWidth(),
                    pos[1] - rightMarker.getHeight() / 2);
            float topX = pos[0] - topMarker.getWidth() / 2;
            topX = Math.max(mViewPortHandler.contentLeft(),
                    Math.min(topX, mViewPortHandler.contentRight() - topMarker.getWidth()));
            topMarker.draw(canvas, topX, mViewPortHandler.contentTop());
        }
    }

    /** The axis formatter when one is set, else yyyyMMddHHmm shown as MM-dd HH:mm. */
    private String formatTime(String time, int index) {
        XAxisValueFormatter formatter = mXAxis.getValueFormatter();
        if (formatter == null)
            formatter = new DateTimeXAxisFormatter();
        return formatter.getXValue(time, index, mViewPortHandler);
    }

    private void measureMarker(View marker) {
        // Measure unconstrained and lay out at the origin so getWidth is valid before draw.
        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
    }
}
