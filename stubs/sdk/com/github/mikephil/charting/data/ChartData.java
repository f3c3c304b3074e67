// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.data.ChartData): a plain replacement written from the app's calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The x labels (one per x slot) and the data sets drawn over them. */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected List<String> mXVals;
    protected List<T> mDataSets;

    public ChartData(List<String> xVals) {
        this.mXVals = xVals == null ? new ArrayList<String>() : xVals;
        this.mDataSets = new ArrayList<T>();
    }

    public ChartData(String[] xVals) {
        this(xVals == null ? null : new ArrayList<String>(Arrays.asList(xVals)));
    }

    public ChartData(List<String> xVals, List<T> dataSets) {
        this(xVals);
        if (dataSets != null) mDataSets.addAll(dataSets);
    }

    public ChartData(String[] xVals, List<T> dataSets) {
        this(xVals);
        if (dataSets != null) mDataSets.addAll(dataSets);
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size()) return null;
        return mDataSets.get(index);
    }

    public int getYValCount() {
        int n = 0;
        for (T set : mDataSets) n += set.getEntryCount();
        return n;
    }

    /** The entry the highlight points at (or the nearest one in its data set); null if the set is missing. */
    public Entry getEntryForHighlight(Highlight highlight) {
        T set = getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null) return null;
        return set.getEntryForXIndex(highlight.getXIndex());
    }

    /** Lowest value of the sets on the given axis within [fromX, toX]; NaN when there is none. */
    public float getYMin(YAxis.AxisDependency axis, int fromX, int toX) {
        float min = Float.NaN;
        for (T set : mDataSets) {
            if (set.getAxisDependency() != axis) continue;
            float v = set.getYMin(fromX, toX);
            if (!Float.isNaN(v) && (Float.isNaN(min) || v < min)) min = v;
        }
        return min;
    }

    public float getYMax(YAxis.AxisDependency axis, int fromX, int toX) {
        float max = Float.NaN;
        for (T set : mDataSets) {
            if (set.getAxisDependency() != axis) continue;
            float v = set.getYMax(fromX, toX);
            if (!Float.isNaN(v) && (Float.isNaN(max) || v > max)) max = v;
        }
        return max;
    }

    public float getYMin(YAxis.AxisDependency axis) {
        return getYMin(axis, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return getYMax(axis, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /** Drops every data set; the x labels stay. */
    public void clearValues() {
        mDataSets.clear();
    }
}
