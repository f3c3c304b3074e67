// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.listener.OnChartGestureListener): a plain replacement written from the app's calls.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/** Told about each drag and zoom step a chart performs by touch. */
public interface OnChartGestureListener {

    /** scaleX/scaleY: the zoom factor of this step. */
    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    /** dX/dY: the distance dragged since the gesture started, in pixels. */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}
