// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.data.CandleEntry): a plain replacement written from the app's calls.
package com.github.mikephil.charting.data;

/** One candle; its plain value (used for highlights and markers) is the close. */
public class CandleEntry extends Entry {

    private float mHigh;
    private float mLow;
    private float mOpen;
    private float mClose;

    public CandleEntry(int xIndex, float high, float low, float open, float close) {
        super(close, xIndex);
        this.mHigh = high;
        this.mLow = low;
        this.mOpen = open;
        this.mClose = close;
    }

    public float getHigh() {
        return mHigh;
    }

    public float getLow() {
        return mLow;
    }

    public float getOpen() {
        return mOpen;
    }

    public float getClose() {
        return mClose;
    }
}
