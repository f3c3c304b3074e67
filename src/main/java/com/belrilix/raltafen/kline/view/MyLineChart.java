/*
 * Line chart that swaps in custom axis classes and renderers and, for a highlighted point, draws
 * two markers beside the content area at the point's height. The values come from the MinutesBean
 * at the highlighted x index in dataParser's list: cjprice goes to the left marker and per to the
 * right. setHighlightValue replaces any highlight with exactly one and redraws. Nothing is drawn
 * while dataParser or either marker is null.
 */
package com.belrilix.raltafen.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.belrilix.raltafen.kline.bean.DataParse;
import com.belrilix.raltafen.kline.bean.MinutesBean;

public class MyLineChart extends LineChart {

    /**
     * These three references start null and are read only by drawMarkers, which skips drawing
     * until all are set.
     */
    private MyLeftMarkerView leftMarker;
    private MyRightMarkerView rightMarker;

    private DataParse dataParser;

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        // The custom axes and renderers are built from the viewport handler and transformers
        // present after super.init(); the X renderer also receives this chart.
        mXAxis = new ChartXAxis();
        mAxisLeft = new ChartYAxis(YAxis.AxisDependency.LEFT);
        mXAxisRenderer = new ChartXAxisRenderer(mViewPortHandler, (ChartXAxis) mXAxis, mLeftAxisTransformer, this);
        mAxisRendererLeft = new ChartYAxisRenderer(mViewPortHandler, (ChartYAxis) mAxisLeft,
                mLeftAxisTransformer);

        mAxisRight = new ChartYAxis(YAxis.AxisDependency.RIGHT);
        mAxisRendererRight = new ChartYAxisRenderer(mViewPortHandler, (ChartYAxis) mAxisRight,
                mRightAxisTransformer);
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

    public void setHighlightValue(Highlight highlight){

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

        if (mDrawMarkerViews  && valuesToHighlight()) {

            for (int i = 0; i < mIndicesToHighlight.length; i++) {

                Highlight highlight = mIndicesToHighlight[i];

                int xIndex = mIndicesToHighlight[i].getXIndex(); // get the
                // x-position
                int dataSetIndex = mIndicesToHighlight[i].getDataSetIndex();

                // Upper x bound: the axis range when an X axis exists, else the count of x values
                // minus one.
                float deltaX = mXAxis != null ? mXAxis.mAxisRange :
                        (mData == null ? 0f : mData.getXValCount()) - 1f;

                // Skips indices past that bound or not yet revealed by the X animation; for
                // example, range 239 at phase 0.5 allows indices up to 119.5.
                if (xIndex > deltaX || xIndex > deltaX * mAnimator.getPhaseX())
                    continue;

                Entry e = mData.getEntryForHighlight(mIndicesToHighlight[i]);

                if (e == null || e.getXIndex() != mIndicesToHighlight[i].getXIndex())
                    continue;

                float[] pos = getMarkerPosition(e, highlight);

                if (!mViewPortHandler.isInBounds(pos[0], pos[1])) {
                    continue;
                }

                if (dataParser == null || leftMarker == null || rightMarker == null) {
                    continue;
                }

                // The list from getDatas() must be index-aligned with the chart's x values and
                // hold MinutesBean elements, or the cast fails.
                float cjprice = ((MinutesBean)dataParser.getDatas().get(mIndicesToHighlight[i].getXIndex())).cjprice;
                float changePercent = ((MinutesBean)dataParser.getDatas().get(mIndicesToHighlight[i].getXIndex())).per;
                leftMarker.setData(cjprice);
                rightMarker.setData(changePercent);
                leftMarker.refreshContent(e, mIndicesToHighlight[i]);
                rightMarker.refreshContent(e, mIndicesToHighlight[i]);
                // Markers have no parent layout, so each is measured unconstrained and laid out at
                // its own size before its width and height are used.
                leftMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                leftMarker.layout(0, 0, leftMarker.getMeasuredWidth(), leftMarker.getMeasuredHeight());
                rightMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                rightMarker.layout(0, 0, rightMarker.getMeasuredWidth(), rightMarker.getMeasuredHeight());

                // The left marker ends at the content's left edge and the right marker starts at
                // its right edge; both are centered on the point, so a 20-pixel marker at y 150
                // gets its top at 140.
                leftMarker.draw(canvas, mViewPortHandler.contentLeft() - leftMarker.getWidth(),
                        pos[1] - leftMarker.getHeight() / 2);
                rightMarker.draw(canvas, mViewPortHandler.contentRight(),
                        pos[1] - rightMarker.getHeight() / 2);
            }
        }
    }
}
