// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.data.BarEntry): a plain replacement written from the app's calls.
package com.github.mikephil.charting.data;

/** A bar's value, plus the open and close of the period it stands for. */
public class BarEntry extends Entry {

    private float mOpen;
    private float mClose;

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }

    public float getOpen() {
        return mOpen;
    }

    public void setOpen(float open) {
        this.mOpen = open;
    }

    public float getClose() {
        return mClose;
    }

    public void setClose(float close) {
        this.mClose = close;
    }
}
