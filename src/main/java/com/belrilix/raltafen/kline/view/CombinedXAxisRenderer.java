package com.belrilix.raltafen.kline.view;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * X axis renderer of the k-line charts: the chart lets every label through (modulus 1), so this
 * draws, from left to right, each formatted x value that does not overlap the one drawn before it,
 * with a grid line at each label drawn.
 */
public class CombinedXAxisRenderer extends XAxisRenderer {

    protected ChartXAxis mXAxis;
    protected CombinedChart mChart;

    public CombinedXAxisRenderer(ViewPortHandler viewPortHandler, ChartXAxis xAxis, Transformer trans,
                                 CombinedChart chart) {
        super(viewPortHandler, xAxis, trans);
        this.mXAxis = xAxis;
        this.mChart = chart;
    }

    /** x pixel of every label that fits, or -1 for those skipped. */
    private float[] placedLabels(int from, int to) {
        float[] placed = new float[Math.max(0, to - from + 1)];
        float lastRight = -Float.MAX_VALUE;
        float gap = Utils.convertDpToPixel(8f);
        getPaintAxisLabels();
        for (int i = from; i <= to; i++) {
            placed[i - from] = -1f;
            if (i % Math.max(1, mXAxis.mAxisLabelModulus) != 0) continue;
            String label = getLabel(i);
            if (label == null || label.length() == 0) continue;
            float x = xPixel(i);
            if (!mViewPortHandler.isInBoundsX(x)) continue;
            float half = Utils.calcTextWidth(mAxisLabelPaint, label) / 2f;
            float left = Math.max(x - half, mViewPortHandler.contentLeft());
            if (left < lastRight + gap) continue;
            lastRight = left + half * 2f;
            placed[i - from] = x;
        }
        return placed;
    }

    @Override
    protected void drawLabels(Canvas c, float pos) {
        int[] range = visibleRange();
        float[] placed = placedLabels(range[0], range[1]);
        for (int i = range[0]; i <= range[1]; i++) {
            if (placed[i - range[0]] < 0f) continue;
            drawLabel(c, getLabel(i), placed[i - range[0]], pos);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) return;
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        int[] range = visibleRange();
        float[] placed = placedLabels(range[0], range[1]);
        for (float x : placed) {
            if (x >= 0f) drawGridLine(c, x);
        }
    }
}
