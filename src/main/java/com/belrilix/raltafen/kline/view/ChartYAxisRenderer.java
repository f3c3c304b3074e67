package com.belrilix.raltafen.kline.view;

import android.graphics.Canvas;
import android.graphics.Color;

import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Y axis renderer that keeps the lowest label above and the highest label below their grid
 * lines, so neither is cut at the content edge, and colours labels by the axis baseline.
 */
public class ChartYAxisRenderer extends com.github.mikephil.charting.renderer.YAxisRenderer {

    protected ChartYAxis mYAxis;

    public ChartYAxisRenderer(ViewPortHandler viewPortHandler, ChartYAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
        this.mYAxis = yAxis;
    }

    @Override
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        int count = mYAxis.mEntryCount;
        float textHeight = Utils.calcTextHeight(mAxisLabelPaint, "A");
        float baseline = mYAxis.getBaseline();
        int textColor = mYAxis.getTextColor();
        for (int i = 0; i < count; i++) {
            if (mYAxis.isShowOnlyMinMaxEnabled() && i != 0 && i != count - 1) continue;
            String text = mYAxis.getFormattedLabel(i);
            if (text == null) continue;

            float y = positions[i * 2 + 1] + offset;
            if (count > 1 && i == 0) {
                // lowest label: sits on its line
                y = positions[i * 2 + 1] - Utils.convertDpToPixel(2f);
            } else if (count > 1 && i == count - 1) {
                // highest label: hangs below its line
                y = positions[i * 2 + 1] + textHeight + Utils.convertDpToPixel(2f);
            }

            if (Float.isNaN(baseline)) {
                mAxisLabelPaint.setColor(textColor);
            } else {
                float value = mYAxis.mEntries[i];
                mAxisLabelPaint.setColor(value > baseline ? Color.RED : value < baseline ? Color.GREEN : textColor);
            }
            c.drawText(text, fixedPosition, y, mAxisLabelPaint);
        }
        mAxisLabelPaint.setColor(textColor);
    }
}
