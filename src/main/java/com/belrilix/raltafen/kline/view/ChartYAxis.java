package com.belrilix.raltafen.kline.view;

import com.github.mikephil.charting.components.YAxis;

/**
 * Y axis with a baseline value (labels above it are drawn red, below it green, as price changes
 * are). Nothing shows the unit its values are counted in, so setUnit keeps nothing.
 */
public class ChartYAxis extends YAxis {

    private float baseline = Float.NaN;

    public ChartYAxis(AxisDependency position) {
        super(position);
    }

    public float getBaseline() {
        return baseline;
    }

    public void setBaseline(float baseline) {
        this.baseline = baseline;
    }

    public void setUnit(String unit) {
    }
}
