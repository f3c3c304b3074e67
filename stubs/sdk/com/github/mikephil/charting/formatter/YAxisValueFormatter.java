// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.formatter.YAxisValueFormatter): a plain replacement written from the app's calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/** Turns a y axis value into its label text. */
public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
