/*
 * Bar chart that swaps in custom axis classes and renderers and draws one value marker under a
 * highlighted bar. bindData supplies the marker view and a MinutesBean list indexed like the x
 * values; drawMarkers shows the cjnum of the bean at the highlighted index. bindData must run
 * before any highlight is drawn, because both bound objects are used without null checks.
 */
package com.belrilix.raltafen.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.belrilix.raltafen.kline.bean.MinutesBean;

import java.util.List;

public class MyBarChart extends BarChart {

    private MyLeftMarkerView leftMarker;

    private List<MinutesBean> minutes;

    public MyBarChart(Context context) {
        super(context);
    }

    public MyBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The custom axes and renderers are built from the viewport handler and transformers present
     * after super.init(); the X renderer also receives this chart.
     */
    @Override
    protected void init() {
        super.init();

        mXAxis = new ChartXAxis();
        mAxisLeft = new ChartYAxis(YAxis.AxisDependency.LEFT);
        mAxisRendererLeft = new ChartYAxisRenderer(mViewPortHandler, (ChartYAxis) mAxisLeft,
                mLeftAxisTransformer);
        mXAxisRenderer = new ChartXAxisRenderer(mViewPortHandler, (ChartXAxis) mXAxis,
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

    public void bindData(MyLeftMarkerView leftMarker, List<MinutesBean> minutes) {
        this.leftMarker = leftMarker;
        this.minutes = minutes;
    }

    public void setHighlightValue(Highlight highlight) {

        // Without data the highlight is cleared; otherwise the single given highlight replaces any
        // earlier ones.
        if (mData == null)
            mIndicesToHighlight = null;
        else {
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

                // Skips indices past the axis range (or the count of x values minus one when there
                // is no axis) and those not yet revealed by the X animation; with range 239 at
                // phase 0.5, only indices up to 119.5 pass.
                if (xIndex <= deltaX && xIndex <= deltaX * mAnimator.getPhaseX()) {

                    Entry e = mData.getEntryForHighlight(mIndicesToHighlight[i]);

                    // The entry must sit at the highlighted index, or the marker would describe
                    // another bar.
                    if (e == null || e.getXIndex() != mIndicesToHighlight[i].getXIndex())
                        continue;

                    float[] pos = getMarkerPosition(e, highlight);

                    if (!mViewPortHandler.isInBounds(pos[0], pos[1])) {
                        continue;
                    }

                    float dealVolume = minutes.get(mIndicesToHighlight[i].getXIndex()).cjnum;
                    leftMarker.setData(dealVolume);
                    leftMarker.refreshContent(e, mIndicesToHighlight[i]);
                    // The marker has no parent layout, so it is measured unconstrained and laid
                    // out at its own size; getWidth() below depends on this.
                    leftMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    leftMarker.layout(0, 0, leftMarker.getMeasuredWidth(), leftMarker.getMeasuredHeight());

                    // Centers the marker horizontally on the bar, with its top on the content
                    // area's bottom edge.
                    leftMarker.draw(canvas, pos[0] - leftMarker.getWidth() / 2,
                            mViewPortHandler.contentBottom());
                }
            }
        }
    }
}
