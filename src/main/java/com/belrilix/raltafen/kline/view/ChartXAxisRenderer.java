package com.belrilix.raltafen.kline.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * X axis renderer of the minute charts: when the axis carries fixed labels (ChartXAxis.setLabels)
 * it draws those labels and their grid lines at their x indices, the first label starting at and
 * the last one ending at the content edge; without them it draws the data's x values.
 */
public class ChartXAxisRenderer extends XAxisRenderer {

    protected ChartXAxis mXAxis;
    protected BarLineChartBase<?> mChart;

    public ChartXAxisRenderer(ViewPortHandler viewPortHandler, ChartXAxis xAxis, Transformer trans,
                              BarLineChartBase<?> chart) {
        super(viewPortHandler, xAxis, trans);
        this.mXAxis = xAxis;
        this.mChart = chart;
    }

    @Override
    protected void drawLabels(Canvas c, float pos) {
        SparseArray<String> labels = mXAxis.getLabels();
        if (labels == null) {
            super.drawLabels(c, pos);
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.valueAt(i);
            if (label == null) continue;
            float x = xPixel(labels.keyAt(i));
            float width = Utils.calcTextWidth(mAxisLabelPaint, label);
            float left = x - width / 2f;
            if (i == 0 || left < mViewPortHandler.contentLeft()) left = Math.max(x, mViewPortHandler.contentLeft());
            if (i == labels.size() - 1 || left + width > mViewPortHandler.contentRight())
                left = Math.min(left, mViewPortHandler.contentRight() - width);
            mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
            c.drawText(label, left, pos, mAxisLabelPaint);
            mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        SparseArray<String> labels = mXAxis.getLabels();
        if (labels == null) {
            super.renderGridLines(c);
            return;
        }
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) return;
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        for (int i = 0; i < labels.size(); i++) {
            drawGridLine(c, xPixel(labels.keyAt(i)));
        }
    }
}
