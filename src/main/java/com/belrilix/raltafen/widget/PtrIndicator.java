/*
 * Tracks the pull-to-refresh drag. onPressDown records the touch start, and onMove turns each
 * finger move into an offset whose vertical part is damped by offsetRatio. The owner applies
 * positions through setCurrentPos, which keeps the previous value, so the start-crossing checks
 * compare the last and current positions. Header height sets the default refresh threshold and,
 * scaled by heightRatio, the height kept while refreshing.
 */
package com.belrilix.raltafen.widget;

import android.graphics.PointF;

/**
 * 下拉松手刷新粘贴动画需借助此类
 */
public class PtrIndicator {

    //偏移量
    private float offsetRatio = 1.7f;
    //高度比例，控制松手刷新滞留高度
    private float heightRatio = 1.2f;
    private int headerHeight = 0;
    private int offsetToKeep;
    private int overrideRefreshPos = -1;
    private int currentPos = 0;
    private int lastPos = 0;
    private int pressStartPos = 0;
    private float offsetX = 0;
    private float offsetY = 0;
    private PointF lastPoint = new PointF();
    private boolean isInTouch = false;

    public boolean isPressed() {
        return isInTouch;
    }

    public void release() {
        isInTouch = false;
    }

    public void setOffsetRatio(float ratio) {
        offsetRatio = ratio;
    }

    public float getOffsetRatio() {
        return offsetRatio;
    }

    public void setHeightRatio(float ratio) {
        heightRatio = ratio;
    }

    public float getHeightRatio() {
        return heightRatio;
    }

    /**
     * offsetToKeep is recomputed only here, so setHeightRatio must be called before this to take
     * effect.
     */
    public void setHeaderHeight(int height) {
        headerHeight = height;
        updateOffsetToKeep();
    }

    private void updateOffsetToKeep() {
        // For example, a 100 px header with ratio 1.2 keeps 120 px.
        offsetToKeep = (int) (headerHeight * heightRatio);
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public int getLastPos() {
        return lastPos;
    }

    public void setCurrentPos(int current) {
        lastPos = currentPos;
        currentPos = current;
    }

    public int getOffsetToKeep() {
        return offsetToKeep;
    }

    public void onPressDown(float x, float y) {
        isInTouch = true;
        pressStartPos = currentPos;
        lastPoint.set(x, y);
    }

    public void onMove(float x, float y) {
        float offsetX = x - lastPoint.x;
        // Vertical moves are divided by offsetRatio, so with 1.7 a 17 px finger move becomes a 10
        // px offset; horizontal moves pass through unchanged.
        float offsetY = (y - lastPoint.y) / offsetRatio;
        setOffset(offsetX, offsetY);
        lastPoint.set(x, y);
    }

    protected void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public boolean isInStart() {
        return currentPos == 0;
    }

    public boolean isOverStart() {
        return currentPos > 0;
    }

    public boolean hasJustLeftStart() {
        // True only on the update that moves the position from 0 to above 0.
        return lastPos == 0 && isOverStart();
    }

    public boolean hasJustBackToStart() {
        return lastPos != 0 && isInStart();
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public boolean isAtPosition(int targetPos) {
        return currentPos == targetPos;
    }

    public int getOffsetToRefresh() {
        // A non-negative override wins; the default of -1 falls back to the header height.
        return overrideRefreshPos >= 0 ? overrideRefreshPos : headerHeight;
    }

    public boolean isOverOffsetToRefresh() {
        return currentPos > getOffsetToRefresh();
    }

    public boolean isOverKeepHeader() {
        return currentPos > offsetToKeep;
    }

    /**
     * A negative delta means the content is moving upward.
     */
    public boolean isMovingUp(int delta) {
        return delta < 0;
    }
}
