// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.data.CandleDataSet): a plain replacement written from the app's calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** Candles; the first colour paints rising candles (close at or above open), the second falling ones. */
public class CandleDataSet extends DataSet<CandleEntry> {

    private float mShadowWidth = 3f;
    private float mBodySpace = 0.1f;
    private boolean mDrawHorizontalHighlight = true;
    private boolean mDrawVerticalHighlight = true;

    public CandleDataSet(List<CandleEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    protected float lowOf(CandleEntry e) {
        return e.getLow();
    }

    @Override
    protected float highOf(CandleEntry e) {
        return e.getHigh();
    }

    /** Width of the high-low line, in dp. */
    public void setShadowWidth(float width) {
        this.mShadowWidth = width;
    }

    public float getShadowWidth() {
        return mShadowWidth;
    }

    /** Gap on each side of a candle body, as a fraction of one x slot. */
    public float getBodySpace() {
        return mBodySpace;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        this.mDrawHorizontalHighlight = enabled;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return mDrawHorizontalHighlight;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        this.mDrawVerticalHighlight = enabled;
    }

    public boolean isVerticalHighlightIndicatorEnabled() {
        return mDrawVerticalHighlight;
    }
}
