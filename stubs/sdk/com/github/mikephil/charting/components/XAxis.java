// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.components.XAxis): a plain replacement written from the app's calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** The horizontal axis: one slot per x label of the chart data. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    /** The x labels of the current data. */
    public List<String> mValues = new ArrayList<String>();
    /** Width and height of the widest label, in pixels. */
    public int mLabelWidth = 1;
    public int mLabelHeight = 1;
    /** Only every mAxisLabelModulus-th label is drawn. */
    public int mAxisLabelModulus = 1;
    /** Span of the axis in x index units (last slot minus first slot). */
    public float mAxisRange = 0f;

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private boolean mAvoidFirstLastClipping = false;
    private XAxisValueFormatter mValueFormatter;

    public void setPosition(XAxisPosition position) {
        this.mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    /** When on, the first and last labels are moved inside the content area instead of being cut. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        this.mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }

    public void setValueFormatter(XAxisValueFormatter formatter) {
        this.mValueFormatter = formatter;
    }

    public XAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public List<String> getValues() {
        return mValues;
    }

    public void setValues(List<String> values) {
        this.mValues = values == null ? new ArrayList<String>() : values;
    }
}
