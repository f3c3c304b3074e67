// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.charts.BarLineChartBase): a plain replacement written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A chart with an x axis and a left and right y axis that draws its data sets plainly: bars as
 * rectangles, candles as a high-low line with an open-close body, lines as paths. The app and a
 * touch drag or pinch scroll and zoom it through the view port's touch matrix; a tap highlights.
 * <p>
 * Its fields are set in init() only (no field initialisers), since init() runs from the base
 * constructor before subclass fields are initialised.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected ChartTouchListener mChartTouchListener;

    protected boolean mDrawBorders;
    protected Paint mBorderPaint;
    protected boolean mDrawBarShadow;
    protected boolean mDragEnabled;
    protected boolean mScaleXEnabled;
    protected boolean mScaleYEnabled;
    protected boolean mAutoScaleMinMaxEnabled;
    protected float mMinOffset;

    protected boolean mCustomViewPortEnabled;
    protected float[] mCustomOffsets;

    /** First and last x value of the axis and their distance. */
    protected float mXChartMin;
    protected float mXChartMax;
    protected float mDeltaX;

    protected Paint mRenderPaint;
    protected Paint mHighlightPaint;
    protected Paint mValuePaint;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mChartTouchListener = new ChartTouchListener(this);

        mDrawBorders = false;
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mDrawBarShadow = false;
        mDragEnabled = true;
        mScaleXEnabled = true;
        mScaleYEnabled = true;
        mAutoScaleMinMaxEnabled = false;
        mMinOffset = Utils.convertDpToPixel(15f);
        mCustomViewPortEnabled = false;
        mCustomOffsets = new float[4];

        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    // ---------------------------------------------------------------- data, ranges, offsets

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        calcMinMax();
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        mXAxisRenderer.computeAxis(mData.getXVals());
        calculateOffsets();
    }

    private boolean hasBarsOrCandles() {
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set instanceof BarDataSet || set instanceof CandleDataSet) return true;
        }
        return false;
    }

    /** Sets the x range (half a slot of margin when bars or candles are drawn) and both y ranges. */
    protected void calcMinMax() {
        float margin = hasBarsOrCandles() ? 0.5f : 0f;
        mXChartMin = -margin;
        mXChartMax = mData.getXValCount() - 1 + margin;
        mDeltaX = Math.abs(mXChartMax - mXChartMin);
        if (mDeltaX == 0f) {
            mDeltaX = 1f;
            mXChartMax = mXChartMin + 1f;
        }
        mXAxis.mAxisRange = mDeltaX;

        int from = Integer.MIN_VALUE;
        int to = Integer.MAX_VALUE;
        if (mAutoScaleMinMaxEnabled && mViewPortHandler.hasChartDimens()) {
            from = getLowestVisibleXIndex();
            to = getHighestVisibleXIndex();
        }
        float minLeft = mData.getYMin(YAxis.AxisDependency.LEFT, from, to);
        float maxLeft = mData.getYMax(YAxis.AxisDependency.LEFT, from, to);
        float minRight = mData.getYMin(YAxis.AxisDependency.RIGHT, from, to);
        float maxRight = mData.getYMax(YAxis.AxisDependency.RIGHT, from, to);
        // An axis without data sets of its own follows the other axis.
        if (Float.isNaN(minLeft)) {
            minLeft = minRight;
            maxLeft = maxRight;
        }
        if (Float.isNaN(minRight)) {
            minRight = minLeft;
            maxRight = maxLeft;
        }
        mAxisLeft.calculate(minLeft, maxLeft);
        mAxisRight.calculate(minRight, maxRight);
    }

    /** Space around the content: axis labels outside it, the extra offsets, at least the minimum offset. */
    protected void calculateOffsets() {
        if (!mCustomViewPortEnabled) {
            float left = 0f, right = 0f, top = 0f, bottom = 0f;
            if (mAxisLeft.needsOffset()) {
                left += Utils.calcTextWidth(mAxisRendererLeft.getPaintAxisLabels(), mAxisLeft.getLongestLabel())
                        + mAxisLeft.getXOffset() * 2f;
            }
            if (mAxisRight.needsOffset()) {
                right += Utils.calcTextWidth(mAxisRendererRight.getPaintAxisLabels(), mAxisRight.getLongestLabel())
                        + mAxisRight.getXOffset() * 2f;
            }
            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
                float h = mXAxis.mLabelHeight + mXAxis.getYOffset();
                if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom += h;
                else if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) top += h;
                else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
                    bottom += h;
                    top += h;
                }
            }
            left += mExtraLeftOffset;
            right += mExtraRightOffset;
            mViewPortHandler.restrainViewPort(Math.max(mMinOffset, left), Math.max(mMinOffset, top),
                    Math.max(mMinOffset, right), Math.max(mMinOffset, bottom));
        } else {
            mViewPortHandler.restrainViewPort(mCustomOffsets[0], mCustomOffsets[1], mCustomOffsets[2], mCustomOffsets[3]);
        }
        prepareOffsetMatrix();
        prepareValuePxMatrix();
        mViewPortHandler.refresh(mViewPortHandler.getMatrixTouch(), this, false);
    }

    protected void prepareOffsetMatrix() {
        mLeftAxisTransformer.prepareMatrixOffset();
        mRightAxisTransformer.prepareMatrixOffset();
    }

    protected void prepareValuePxMatrix() {
        mLeftAxisTransformer.prepareMatrixValuePx(mXChartMin, mDeltaX, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXChartMin, mDeltaX, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
    }

    /** Fixes the space around the content (pixels); the chart stops working out its own offsets. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortEnabled = true;
        mCustomOffsets = new float[]{left, top, right, bottom};
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        prepareOffsetMatrix();
        prepareValuePxMatrix();
        invalidate();
    }

    /** Lets only every n-th x label through so the labels do not overlap. */
    protected void calcModulus() {
        float width = mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX();
        if (width <= 0f || mData == null) {
            mXAxis.mAxisLabelModulus = 1;
            return;
        }
        int modulus = (int) Math.ceil((mData.getXValCount() * mXAxis.mLabelWidth) / width);
        mXAxis.mAxisLabelModulus = Math.max(1, modulus);
    }

    // ---------------------------------------------------------------- view port

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    protected int getLowestVisibleXIndex() {
        float[] pts = new float[]{mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        return (int) Math.max(0, Math.floor(pts[0]));
    }

    protected int getHighestVisibleXIndex() {
        float[] pts = new float[]{mViewPortHandler.contentRight(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        int last = mData == null ? 0 : mData.getXValCount() - 1;
        return (int) Math.min(last, Math.ceil(pts[0]));
    }

    /** Scrolls so that slot xIndex is at the left edge (as far as scrolling allows). */
    public void moveViewToX(final float xIndex) {
        addViewportJob(new Runnable() {
            @Override
            public void run() {
                float[] pts = new float[]{xIndex, 0f};
                mLeftAxisTransformer.pointValuesToPixel(pts);
                mViewPortHandler.centerViewPort(pts, BarLineChartBase.this);
            }
        });
    }

    // ---------------------------------------------------------------- axes and settings

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public void setDrawBorders(boolean enabled) {
        this.mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
    }

    /** Width in dp. */
    public void setBorderWidth(float width) {
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(width));
    }

    public void setDragEnabled(boolean enabled) {
        this.mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.mScaleXEnabled = enabled;
        this.mScaleYEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    // Double-tap zoom is left out, so this keeps nothing.
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** When on, the y ranges follow the values in view on every draw. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        this.mAutoScaleMinMaxEnabled = enabled;
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (mChartTouchListener == null || mData == null) return false;
        return mChartTouchListener.onTouch(this, event);
    }

    /**
     * The value nearest to a touch: the data set entry closest in x to the touched slot (ties go to
     * the one closest in y); null when nothing can be highlighted.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getXValCount() == 0) return null;
        float[] pts = new float[]{x, y};
        mLeftAxisTransformer.pixelsToValue(pts);
        int xIndex = Math.round(pts[0]);
        if (xIndex < 0) xIndex = 0;
        if (xIndex >= mData.getXValCount()) xIndex = mData.getXValCount() - 1;
        Highlight best = null;
        int bestDx = Integer.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            if (!set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXIndex(xIndex);
            if (e == null) continue;
            float[] p = new float[]{e.getXIndex(), e.getVal()};
            getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
            int dx = Math.abs(e.getXIndex() - xIndex);
            float dy = Math.abs(p[1] - y);
            if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                bestDx = dx;
                bestDy = dy;
                best = new Highlight(e.getXIndex(), i);
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        IDataSet<? extends Entry> set = mData == null ? null : mData.getDataSetByIndex(highlight.getDataSetIndex());
        YAxis.AxisDependency dep = set == null ? YAxis.AxisDependency.LEFT : set.getAxisDependency();
        float[] pts = new float[]{e.getXIndex(), e.getVal() * mAnimator.getPhaseY()};
        getTransformer(dep).pointValuesToPixel(pts);
        return pts;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;

        if (mAutoScaleMinMaxEnabled) {
            calcMinMax();
            mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
            mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
            prepareValuePxMatrix();
        }
        calcModulus();

        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        mAxisRendererLeft.renderLimitLines(canvas);
        mAxisRendererRight.renderLimitLines(canvas);

        int save = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        if (valuesToHighlight()) drawHighlights(canvas);
        canvas.restoreToCount(save);

        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);

        if (mDrawBorders) canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);

        drawMarkers(canvas);
        drawDescription(canvas);
    }

    /** Bars first, then candles, then lines on top. */
    protected void drawData(Canvas c) {
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (IDataSet<? extends Entry> set : sets)
            if (set instanceof BarDataSet) drawBars(c, (BarDataSet) set);
        for (IDataSet<? extends Entry> set : sets)
            if (set instanceof CandleDataSet) drawCandles(c, (CandleDataSet) set);
        for (IDataSet<? extends Entry> set : sets)
            if (set instanceof ILineDataSet) drawLine(c, (ILineDataSet) set);
    }

    private boolean visible(int xIndex, int from, int to) {
        return xIndex >= from - 1 && xIndex <= to + 1;
    }

    private RectF barRect(BarDataSet set, BarEntry e) {
        float space = set.getBarSpace();
        float x = e.getXIndex();
        float[] pts = new float[]{x - 0.5f + space / 2f, Math.max(e.getVal(), 0f),
                x + 0.5f - space / 2f, Math.min(e.getVal(), 0f)};
        getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        return new RectF(pts[0], pts[1], pts[2], pts[3]);
    }

    protected void drawBars(Canvas c, BarDataSet set) {
        int from = getLowestVisibleXIndex();
        int to = getHighestVisibleXIndex();
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < set.getEntryCount(); j++) {
            BarEntry e = set.getEntryForIndex(j);
            if (!visible(e.getXIndex(), from, to)) continue;
            RectF r = barRect(set, e);
            if (mDrawBarShadow) {
                mRenderPaint.setColor(set.getBarShadowColor());
                c.drawRect(r.left, mViewPortHandler.contentTop(), r.right, mViewPortHandler.contentBottom(), mRenderPaint);
            }
            mRenderPaint.setColor(set.getColor(j));
            c.drawRect(r, mRenderPaint);
            drawValue(c, set, e.getVal(), r.centerX(), r.top);
        }
    }

    protected void drawCandles(Canvas c, CandleDataSet set) {
        int from = getLowestVisibleXIndex();
        int to = getHighestVisibleXIndex();
        Transformer trans = getTransformer(set.getAxisDependency());
        for (int j = 0; j < set.getEntryCount(); j++) {
            CandleEntry e = set.getEntryForIndex(j);
            if (!visible(e.getXIndex(), from, to)) continue;
            float x = e.getXIndex();
            float space = set.getBodySpace();
            float[] pts = new float[]{x, e.getHigh(), x, e.getLow(),
                    x - 0.5f + space, e.getOpen(), x + 0.5f - space, e.getClose()};
            trans.pointValuesToPixel(pts);
            int color = e.getClose() >= e.getOpen() ? set.getColor(0) : set.getColor(1);
            mRenderPaint.setColor(color);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getShadowWidth()));
            c.drawLine(pts[0], pts[1], pts[2], pts[3], mRenderPaint);
            mRenderPaint.setStyle(Paint.Style.FILL);
            float top = Math.min(pts[5], pts[7]);
            float bottom = Math.max(pts[5], pts[7]);
            if (bottom - top < 1f) bottom = top + 1f;
            c.drawRect(pts[4], top, pts[6], bottom, mRenderPaint);
            drawValue(c, set, e.getClose(), pts[0], pts[1]);
        }
    }

    protected void drawLine(Canvas c, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) return;
        int from = getLowestVisibleXIndex();
        int to = getHighestVisibleXIndex();
        Transformer trans = getTransformer(set.getAxisDependency());
        Path path = new Path();
        boolean started = false;
        float firstX = 0f, lastX = 0f;
        float[] pt = new float[2];
        for (int j = 0; j < count; j++) {
            Entry e = set.getEntryForIndex(j);
            if (!visible(e.getXIndex(), from, to) || Float.isNaN(e.getVal())) continue;
            pt[0] = e.getXIndex();
            pt[1] = e.getVal() * mAnimator.getPhaseY();
            trans.pointValuesToPixel(pt);
            if (!started) {
                path.moveTo(pt[0], pt[1]);
                firstX = pt[0];
                started = true;
            } else {
                // Points are always joined by straight segments. MPAndroidChart draws a cubic
                // curve instead when cubic drawing is turned on for the line data set.
                path.lineTo(pt[0], pt[1]);
            }
            lastX = pt[0];
        }
        if (!started) return;

        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(lastX, mViewPortHandler.contentBottom());
            fill.lineTo(firstX, mViewPortHandler.contentBottom());
            fill.close();
            mRenderPaint.setStyle(Paint.Style.FILL);
            // The fill uses the line colour at a fixed alpha of 85. MPAndroidChart takes the data
            // set's own fill colour and fill alpha (85 by default), so setting those on the set
            // has no effect here.
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setAlpha(85);
            c.drawPath(fill, mRenderPaint);
            mRenderPaint.setAlpha(255);
        }

        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(set.getColor());
        mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        c.drawPath(path, mRenderPaint);

        boolean circles = set.isDrawCirclesEnabled() && set.getCircleRadius() > 0f;
        if (circles || set.isDrawValuesEnabled()) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            for (int j = 0; j < count; j++) {
                Entry e = set.getEntryForIndex(j);
                if (!visible(e.getXIndex(), from, to) || Float.isNaN(e.getVal())) continue;
                pt[0] = e.getXIndex();
                pt[1] = e.getVal();
                trans.pointValuesToPixel(pt);
                if (circles) {
                    mRenderPaint.setColor(set.getColor(j));
                    c.drawCircle(pt[0], pt[1], radius, mRenderPaint);
                }
                drawValue(c, set, e.getVal(), pt[0], pt[1] - radius);
            }
        }
    }

    private void drawValue(Canvas c, IDataSet<? extends Entry> set, float value, float x, float y) {
        // Values are drawn for every visible entry. MPAndroidChart stops drawing them once more
        // entries than the chart's maximum visible value count are in view.
        if (!set.isDrawValuesEnabled()) return;
        mValuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
        mValuePaint.setColor(set.getColor());
        // Values always get one decimal with thousands grouping, in the data set's line colour.
        // MPAndroidChart formats them with the data set's value formatter and draws them in its
        // value text colour.
        c.drawText(new DecimalFormat("###,###,##0.0").format(value), x, y - Utils.convertDpToPixel(4f), mValuePaint);
    }

    /** Bars are redrawn in the highlight colour; lines and candles get cross hairs through the value. */
    protected void drawHighlights(Canvas c) {
        for (Highlight h : mIndicesToHighlight) {
            if (h == null) continue;
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXIndex(h.getXIndex());
            if (e == null || e.getXIndex() != h.getXIndex()) continue;

            if (set instanceof BarDataSet) {
                BarDataSet bars = (BarDataSet) set;
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(bars.getHighLightColor());
                mRenderPaint.setAlpha(bars.getHighLightAlpha());
                c.drawRect(barRect(bars, (BarEntry) e), mRenderPaint);
                mRenderPaint.setAlpha(255);
                continue;
            }
            boolean vertical = true;
            boolean horizontal = true;
            if (set instanceof ILineDataSet) {
                vertical = ((ILineDataSet) set).isVerticalHighlightIndicatorEnabled();
                horizontal = ((ILineDataSet) set).isHorizontalHighlightIndicatorEnabled();
            } else if (set instanceof CandleDataSet) {
                vertical = ((CandleDataSet) set).isVerticalHighlightIndicatorEnabled();
                horizontal = ((CandleDataSet) set).isHorizontalHighlightIndicatorEnabled();
            }
            float[] pts = getMarkerPosition(e, h);
            mHighlightPaint.setColor(set.getHighLightColor());
            if (vertical)
                c.drawLine(pts[0], mViewPortHandler.contentTop(), pts[0], mViewPortHandler.contentBottom(), mHighlightPaint);
            if (horizontal)
                c.drawLine(mViewPortHandler.contentLeft(), pts[1], mViewPortHandler.contentRight(), pts[1], mHighlightPaint);
        }
    }
}
