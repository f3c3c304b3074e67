/*
 * Combined chart that swaps in custom axis classes, with a combined X-axis renderer, and shows the
 * volume of the highlighted bar in a marker at the left edge of the content. bindData supplies the
 * MyLeftMarkerView2 and the KLineBean list; drawMarkers reads vol from the bean at the highlighted
 * x index, so the list must be index-aligned with the chart's x values. bindData must run before
 * any highlight is drawn, as both references are used without null checks.
 */
package com.belrilix.raltafen.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.belrilix.raltafen.kline.bean.KLineBean;

import java.util.List;

public class MyNewCombinedBarChart extends CombinedChart {

    private MyLeftMarkerView2 leftMarker;

    private List<KLineBean> klines;

    public MyNewCombinedBarChart(Context context) {
        super(context);
    }

    public MyNewCombinedBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNewCombinedBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        mXAxis = new ChartXAxis();
        mAxisLeft = new ChartYAxis(YAxis.AxisDependency.LEFT);
        mAxisRendererLeft = new ChartYAxisRenderer(mViewPortHandler, (ChartYAxis) mAxisLeft,
                mLeftAxisTransformer);
        // Here the X axis is drawn by CombinedXAxisRenderer, which also receives this chart.
        mXAxisRenderer = new CombinedXAxisRenderer(mViewPortHandler, (ChartXAxis) mXAxis,
                mLeftAxisTransformer, this);
        mAxisRight = new ChartYAxis(YAxis.AxisDependency.RIGHT);
        mAxisRendererRight = new ChartYAxisRenderer(mViewPortHandler, (ChartYAxis) mAxisRight,
                mRightAxisTransformer);
    }

    @Override
    protected void calcModulus() {
        // Label modulus is forced to 1 on every call instead of being computed by the base chart.
        mXAxis.mAxisLabelModulus = 1;
    }

    @Override
    public ChartYAxis getAxisLeft() {
        return (ChartYAxis) super.getAxisLeft();
    }

    @Override
    public ChartXAxis getXAxis() {
        return (ChartXAxis) super.getXAxis();
    }

    @Override
    public ChartYAxis getAxisRight() {
        return (ChartYAxis) super.getAxisRight();
    }

    public void bindData(MyLeftMarkerView2 leftMarker, List<KLineBean> klines) {
        this.leftMarker = leftMarker;
        this.klines = klines;
    }

    public void setHighlightValue(Highlight highlight) {

        if (mData == null)
            mIndicesToHighlight = null;
        else {
            // Without data the highlight is cleared; otherwise the one given replaces any earlier
            // ones before the redraw.
            mIndicesToHighlight = new Highlight[]{highlight};
        }

        // redraw the chart
        invalidate();
    }

    @Override
    protected void drawMarkers(Canvas canvas) {

        if (mDrawMarkerViews && valuesToHighlight()) {

            for (int i = 0; i < mIndicesToHighlight.length; i++) {

                Highlight highlight = mIndicesToHighlight[i];

                int xIndex = mIndicesToHighlight[i].getXIndex();
                int dataSetIndex = mIndicesToHighlight[i].getDataSetIndex();
                float deltaX = mXAxis != null ? mXAxis.mAxisRange
                        : (mData == null ? 0f : mData.getXValCount()) - 1f;

                // Draws only for indices within the axis range and already revealed by the X
                // animation; with range 99 at phase 0.25, that means indices up to 24.75.
                if (xIndex <= deltaX && xIndex <= deltaX * mAnimator.getPhaseX()) {

                    Entry e = mData.getEntryForHighlight(mIndicesToHighlight[i]);

                    if (e == null || e.getXIndex() != mIndicesToHighlight[i].getXIndex())
                        continue;

                    float[] pos = getMarkerPosition(e, highlight);

                    if (!mViewPortHandler.isInBounds(pos[0], pos[1])) {
                        continue;
                    }

                    // MyLeftMarkerView2 scales this volume, so a vol of 5,000 is shown as 0.5.
                    float vol = klines.get(mIndicesToHighlight[i].getXIndex()).vol;
                    leftMarker.setData(vol);
                    leftMarker.refreshContent(e, mIndicesToHighlight[i]);
                    // The marker has no parent layout, so it is measured unconstrained and laid
                    // out at its own size before getHeight() is used.
                    leftMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    leftMarker.layout(0, 0, leftMarker.getMeasuredWidth(), leftMarker.getMeasuredHeight());

                    // The marker's left edge sits on the content's left edge, and it is centered
                    // vertically on the highlighted value.
                    leftMarker.draw(canvas, mViewPortHandler.contentLeft(),
                            pos[1] - leftMarker.getHeight() / 2);
                }
            }
        }
    }
}
