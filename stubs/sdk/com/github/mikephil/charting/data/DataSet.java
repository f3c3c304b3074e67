// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.data.DataSet): a plain replacement written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Entries sorted by x index, with the styling shared by every kind of data set. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected List<T> mYVals;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private boolean mHighlightEnabled = true;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private boolean mDrawValues = true;
    private float mValueTextSize = 17f;

    public DataSet(List<T> yVals, String label) {
        this.mYVals = yVals == null ? new ArrayList<T>() : yVals;
        this.mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    /** Lowest value an entry spans (candles override it with the low). */
    protected float lowOf(T e) {
        return e.getVal();
    }

    /** Highest value an entry spans (candles override it with the high). */
    protected float highOf(T e) {
        return e.getVal();
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mYVals.size();
    }

    public List<T> getYVals() {
        return mYVals;
    }

    @Override
    public T getEntryForIndex(int index) {
        return mYVals.get(index);
    }

    @Override
    public T getEntryForXIndex(int xIndex) {
        int low = 0;
        int high = mYVals.size() - 1;
        if (high < 0) return null;
        while (low < high) {
            int m = (low + high) / 2;
            int x = mYVals.get(m).getXIndex();
            if (x == xIndex) return mYVals.get(m);
            if (x < xIndex) low = m + 1;
            else high = m;
        }
        // low is the first entry at or after xIndex; pick it or its left neighbour, whichever is nearer.
        T e = mYVals.get(low);
        if (low > 0) {
            T prev = mYVals.get(low - 1);
            if (Math.abs(prev.getXIndex() - xIndex) < Math.abs(e.getXIndex() - xIndex)) return prev;
        }
        return e;
    }

    @Override
    public float getYMin() {
        return getYMin(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public float getYMax() {
        return getYMax(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public float getYMin(int fromX, int toX) {
        float min = Float.NaN;
        for (T e : mYVals) {
            if (e.getXIndex() < fromX || e.getXIndex() > toX) continue;
            float v = lowOf(e);
            if (Float.isNaN(v)) continue;
            if (Float.isNaN(min) || v < min) min = v;
        }
        return min;
    }

    @Override
    public float getYMax(int fromX, int toX) {
        float max = Float.NaN;
        for (T e : mYVals) {
            if (e.getXIndex() < fromX || e.getXIndex() > toX) continue;
            float v = highOf(e);
            if (Float.isNaN(v)) continue;
            if (Float.isNaN(max) || v > max) max = v;
        }
        return max;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.mAxisDependency = dependency;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int[] colors) {
        mColors.clear();
        for (int c : colors) mColors.add(c);
    }

    public void setColors(List<Integer> colors) {
        mColors.clear();
        mColors.addAll(colors);
    }

    @Override
    public int getColor() {
        return mColors.get(0);
    }

    /** Colours repeat by position: entry i gets colour i modulo the number of colours. */
    @Override
    public int getColor(int index) {
        return mColors.get(Math.abs(index) % mColors.size());
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.mHighlightEnabled = enabled;
    }

    @Override
    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightColor(int color) {
        this.mHighLightColor = color;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setDrawValues(boolean enabled) {
        this.mDrawValues = enabled;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    /** Size in dp. */
    public void setValueTextSize(float size) {
        this.mValueTextSize = size;
    }
}
