package com.belrilix.raltafen.kline.view;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Keeps target charts scrolled and zoomed like the source chart: after every drag or zoom step of
 * the source, each visible target takes the source's x scale and x translation.
 */
public class ChartGestureListener implements OnChartGestureListener {

    private Chart sourceChart;
    private Chart[] targetCharts;

    public ChartGestureListener(Chart sourceChart, Chart[] targetCharts) {
        this.sourceChart = sourceChart;
        this.targetCharts = targetCharts;
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        syncCharts();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        syncCharts();
    }

    public void syncCharts() {
        float[] srcVals = new float[9];
        sourceChart.getViewPortHandler().getMatrixTouch().getValues(srcVals);
        for (Chart target : targetCharts) {
            if (target == null || target.getVisibility() != View.VISIBLE) continue;
            Matrix dstMatrix = new Matrix(target.getViewPortHandler().getMatrixTouch());
            float[] dstVals = new float[9];
            dstMatrix.getValues(dstVals);
            // Only the x zoom and scroll are shared; each chart keeps its own y.
            dstVals[Matrix.MSCALE_X] = srcVals[Matrix.MSCALE_X];
            dstVals[Matrix.MTRANS_X] = srcVals[Matrix.MTRANS_X];
            dstMatrix.setValues(dstVals);
            target.getViewPortHandler().refresh(dstMatrix, target, true);
        }
    }
}
