package com.belrilix.raltafen.kline.view;

import com.github.mikephil.charting.components.YAxis;

/**
 * Y axis with a baseline value (labels above it are drawn red, below it green, as price changes
 * are) and the unit its values are counted in.
 */
public class ChartYAxis extends YAxis {

    private float baseline = Float.NaN;
    private String unit;

    public ChartYAxis(AxisDependency position) {
        super(position);
    }

    public float getBaseline() {
        return baseline;
    }

    public void setBaseline(float baseline) {
        this.baseline = baseline;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
