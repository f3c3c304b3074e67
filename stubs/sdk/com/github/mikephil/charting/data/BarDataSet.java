// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.data.BarDataSet): a plain replacement written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private float mBarSpace = 0.15f;
    private int mBarShadowColor = Color.rgb(215, 215, 215);
    private int mHighLightAlpha = 120;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Gap between bars, in percent of one x slot. */
    public void setBarSpacePercent(float percent) {
        this.mBarSpace = percent / 100f;
    }

    /** Gap between bars as a fraction of one x slot. */
    public float getBarSpace() {
        return mBarSpace;
    }

    public void setBarShadowColor(int color) {
        this.mBarShadowColor = color;
    }

    public int getBarShadowColor() {
        return mBarShadowColor;
    }

    public void setHighLightAlpha(int alpha) {
        this.mHighLightAlpha = alpha;
    }

    public int getHighLightAlpha() {
        return mHighLightAlpha;
    }
}
