// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.interfaces.datasets.IDataSet): a plain replacement written from the app's calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

/** What the charts read from any data set. */
public interface IDataSet<T extends Entry> {

    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The entry at xIndex, or the nearest one when none sits exactly there; null when empty. */
    T getEntryForXIndex(int xIndex);

    float getYMin();

    float getYMax();

    /** Lowest value of the entries whose x index lies in [fromX, toX]; NaN when there are none. */
    float getYMin(int fromX, int toX);

    float getYMax(int fromX, int toX);

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    int getColor(int index);

    boolean isHighlightEnabled();

    int getHighLightColor();

    boolean isDrawValuesEnabled();

    float getValueTextSize();
}
