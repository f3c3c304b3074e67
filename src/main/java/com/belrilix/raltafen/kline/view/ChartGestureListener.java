package com.belrilix.raltafen.kline.view;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Keeps target charts scrolled and zoomed like the source chart: after every drag or zoom step of
 * the source, its touch matrix is copied to each target.
 */
public class ChartGestureListener implements OnChartGestureListener {

    private Chart sourceChart;
    private Chart[] targetCharts;

    public ChartGestureListener(Chart sourceChart, Chart[] targetCharts) {
        this.sourceChart = sourceChart;
        this.targetCharts = targetCharts;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        syncCharts();
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        syncCharts();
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
        Matrix srcMatrix = sourceChart.getViewPortHandler().getMatrixTouch();
        float[] srcVals = new float[9];
        srcMatrix.getValues(srcVals);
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
