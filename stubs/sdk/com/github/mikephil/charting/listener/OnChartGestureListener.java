// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.listener.OnChartGestureListener): a plain replacement written from the app's calls.
package com.github.mikephil.charting.listener;

/** What a chart's gestures are reported to; the stand-in charts neither drag nor zoom, so it is told nothing. */
public interface OnChartGestureListener {
}
