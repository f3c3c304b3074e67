// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.formatter.XAxisValueFormatter): a plain replacement written from the app's calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.ViewPortHandler;

/** Turns the x label of slot index into the text drawn on the axis. */
public interface XAxisValueFormatter {

    String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
