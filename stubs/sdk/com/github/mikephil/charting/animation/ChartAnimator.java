// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.animation.ChartAnimator): a plain replacement written from the app's calls.
package com.github.mikephil.charting.animation;

/** Charts here are never animated, so both phases stay at 1 (everything revealed). */
public class ChartAnimator {

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
