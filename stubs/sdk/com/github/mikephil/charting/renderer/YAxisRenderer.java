// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.renderer.YAxisRenderer): a plain replacement written from the app's calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** Works out a y axis' label values and draws its labels, grid lines, axis line and limit lines. */
public class YAxisRenderer {

    protected ViewPortHandler mViewPortHandler;
    protected YAxis mYAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;
    protected Paint mGridPaint;
    protected Paint mAxisLinePaint;
    protected Paint mLimitLinePaint;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        this.mViewPortHandler = viewPortHandler;
        this.mYAxis = yAxis;
        this.mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint = new Paint();
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
        mLimitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLimitLinePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaintAxisLabels() {
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());
        return mAxisLabelPaint;
    }

    /** Fills the axis' label values for the range yMin..yMax. */
    public void computeAxis(float yMin, float yMax) {
        int labelCount = mYAxis.getLabelCount();
        double range = Math.abs(yMax - yMin);
        if (labelCount <= 0 || range <= 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            mYAxis.mEntries = new float[0];
            mYAxis.mEntryCount = 0;
            return;
        }
        float[] entries;
        if (mYAxis.isForceLabelsEnabled()) {
            if (labelCount == 1) {
                entries = new float[]{(yMin + yMax) / 2f};
            } else {
                entries = new float[labelCount];
                float step = (float) (range / (labelCount - 1));
                for (int i = 0; i < labelCount; i++) entries[i] = yMin + step * i;
            }
        } else {
            // The step is widened to 1, 2, 5 or 10 times a power of ten; MPAndroidChart instead
            // rounds the raw step to one significant digit and lifts only digits above 5 to 10, so
            // a raw step of 3 stays 3 there but becomes 5 here.
            double interval = niceNumber(range / labelCount);
            double first = Math.ceil(yMin / interval) * interval;
            double last = Math.floor(yMax / interval) * interval;
            int n = 0;
            if (interval != 0) {
                for (double f = first; f <= last + interval * 1e-6; f += interval) n++;
            }
            entries = new float[n];
            double f = first;
            for (int i = 0; i < n; i++, f += interval) entries[i] = f == 0.0 ? 0f : (float) f;
        }
        mYAxis.mEntries = entries;
        mYAxis.mEntryCount = entries.length;
    }

    /** Rounds a raw step to 1, 2, 5 or 10 times a power of ten. */
    private static double niceNumber(double raw) {
        if (raw <= 0 || Double.isInfinite(raw) || Double.isNaN(raw)) return 0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double nice;
        if (residual <= 1) nice = 1;
        else if (residual <= 2) nice = 2;
        else if (residual <= 5) nice = 5;
        else nice = 10;
        return nice * magnitude;
    }

    /** Pixel y of each label value. */
    protected float[] labelPositions() {
        float[] pts = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            pts[i * 2 + 1] = mYAxis.mEntries[i];
        }
        mTrans.pointValuesToPixel(pts);
        return pts;
    }

    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) return;
        Paint p = getPaintAxisLabels();
        float xoffset = mYAxis.getXOffset();
        float yoffset = Utils.calcTextHeight(p, "A") / 2.5f + mYAxis.getYOffset();
        boolean outside = mYAxis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float xPos;
        if (mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT) {
            p.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            xPos = outside ? mViewPortHandler.offsetLeft() - xoffset : mViewPortHandler.offsetLeft() + xoffset;
        } else {
            p.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            xPos = outside ? mViewPortHandler.contentRight() + xoffset : mViewPortHandler.contentRight() - xoffset;
        }
        drawYLabels(c, xPos, labelPositions(), yoffset);
    }

    /** Draws label i at fixedPosition, level with positions[i * 2 + 1] shifted down by offset. */
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            if (mYAxis.isShowOnlyMinMaxEnabled() && i != 0 && i != mYAxis.mEntryCount - 1) continue;
            String text = mYAxis.getFormattedLabel(i);
            if (text == null) continue;
            c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }

    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) return;
        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        float[] positions = labelPositions();
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            float y = positions[i * 2 + 1];
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mGridPaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) return;
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());
        float x = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT
                ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    public void renderLimitLines(Canvas c) {
        List<LimitLine> lines = mYAxis.getLimitLines();
        if (lines == null) return;
        // Each enabled limit is drawn as a bare line across the content; the limit's label text,
        // which MPAndroidChart also draws, is left out in this stub.
        for (LimitLine l : lines) {
            if (!l.isEnabled()) continue;
            float[] pts = new float[]{0f, l.getLimit()};
            mTrans.pointValuesToPixel(pts);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());
            Path path = new Path();
            path.moveTo(mViewPortHandler.contentLeft(), pts[1]);
            path.lineTo(mViewPortHandler.contentRight(), pts[1]);
            c.drawPath(path, mLimitLinePaint);
        }
    }
}
