// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.listener.OnChartGestureListener): a plain replacement written from the app's calls.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/** Told about the touch gestures a chart performs (drag, zoom, taps). */
public interface OnChartGestureListener {

    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /** scaleX/scaleY: the zoom factor of this step. */
    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    /** dX/dY: the distance dragged since the gesture started, in pixels. */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}
