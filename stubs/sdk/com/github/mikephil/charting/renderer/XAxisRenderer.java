// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.renderer.XAxisRenderer): a plain replacement written from the app's calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** Draws the x axis: every mAxisLabelModulus-th label (through the formatter), grid lines and the axis line. */
public class XAxisRenderer {

    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;
    protected Paint mGridPaint;
    protected Paint mAxisLinePaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        this.mViewPortHandler = viewPortHandler;
        this.mXAxis = xAxis;
        this.mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint = new Paint();
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaintAxisLabels() {
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        return mAxisLabelPaint;
    }

    /** Takes over the x labels and measures the widest one. */
    public void computeAxis(List<String> xValues) {
        mXAxis.setValues(xValues);
        Paint p = getPaintAxisLabels();
        String longest = "";
        List<String> values = mXAxis.getValues();
        for (int i = 0; i < values.size(); i++) {
            String text = getLabel(i);
            if (text != null && text.length() > longest.length()) longest = text;
        }
        mXAxis.mLabelWidth = Math.max(1, Utils.calcTextWidth(p, longest));
        mXAxis.mLabelHeight = Math.max(1, Utils.calcTextHeight(p, "Q"));
    }

    /** Text of slot index, through the axis formatter when one is set; null draws nothing. */
    protected String getLabel(int index) {
        List<String> values = mXAxis.getValues();
        String value = index >= 0 && index < values.size() ? values.get(index) : null;
        if (mXAxis.getValueFormatter() != null)
            return mXAxis.getValueFormatter().getXValue(value, index, mViewPortHandler);
        return value;
    }

    /** First and last x slot inside the content area, clamped to the labels there are. */
    protected int[] visibleRange() {
        float[] pts = new float[]{mViewPortHandler.contentLeft(), 0f, mViewPortHandler.contentRight(), 0f};
        mTrans.pixelsToValue(pts);
        int size = mXAxis.getValues().size();
        int from = (int) Math.max(0, Math.floor(Math.min(pts[0], pts[2])));
        int to = (int) Math.min(size - 1, Math.ceil(Math.max(pts[0], pts[2])));
        return new int[]{from, to};
    }

    protected float xPixel(int index) {
        float[] pts = new float[]{index, 0f};
        mTrans.pointValuesToPixel(pts);
        return pts[0];
    }

    /** Baseline of the label row for the axis position. */
    protected float labelBaseline() {
        float h = mXAxis.mLabelHeight;
        switch (mXAxis.getPosition()) {
            case TOP:
                return mViewPortHandler.contentTop() - mXAxis.getYOffset();
            case TOP_INSIDE:
                return mViewPortHandler.contentTop() + mXAxis.getYOffset() + h;
            case BOTTOM_INSIDE:
                return mViewPortHandler.contentBottom() - mXAxis.getYOffset();
            default:
                return mViewPortHandler.contentBottom() + mXAxis.getYOffset() + h;
        }
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        getPaintAxisLabels();
        drawLabels(c, labelBaseline());
        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED)
            drawLabels(c, mViewPortHandler.contentTop() - mXAxis.getYOffset());
    }

    protected void drawLabels(Canvas c, float pos) {
        int[] range = visibleRange();
        int modulus = Math.max(1, mXAxis.mAxisLabelModulus);
        for (int i = range[0]; i <= range[1]; i++) {
            if (i % modulus != 0) continue;
            String label = getLabel(i);
            if (label == null) continue;
            float x = xPixel(i);
            if (!mViewPortHandler.isInBoundsX(x)) continue;
            drawLabel(c, label, x, pos);
        }
    }

    /** Draws one label centred on x, pushed inside the content when first/last clipping is avoided. */
    protected void drawLabel(Canvas c, String label, float x, float pos) {
        if (mXAxis.isAvoidFirstLastClippingEnabled()) {
            float half = Utils.calcTextWidth(mAxisLabelPaint, label) / 2f;
            if (x - half < mViewPortHandler.contentLeft()) x = mViewPortHandler.contentLeft() + half;
            if (x + half > mViewPortHandler.contentRight()) x = mViewPortHandler.contentRight() - half;
        }
        c.drawText(label, x, pos, mAxisLabelPaint);
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) return;
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        int[] range = visibleRange();
        int modulus = Math.max(1, mXAxis.mAxisLabelModulus);
        for (int i = range[0]; i <= range[1]; i++) {
            if (i % modulus != 0) continue;
            drawGridLine(c, xPixel(i));
        }
    }

    protected void drawGridLine(Canvas c, float x) {
        if (x < mViewPortHandler.contentLeft() || x > mViewPortHandler.contentRight()) return;
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mGridPaint);
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) return;
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        XAxis.XAxisPosition p = mXAxis.getPosition();
        if (p == XAxis.XAxisPosition.TOP || p == XAxis.XAxisPosition.TOP_INSIDE || p == XAxis.XAxisPosition.BOTH_SIDED)
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
        if (p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTTOM_INSIDE || p == XAxis.XAxisPosition.BOTH_SIDED)
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
    }
}
