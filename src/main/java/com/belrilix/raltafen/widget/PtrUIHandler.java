package com.belrilix.raltafen.widget;

/**
 * 下拉松手刷新监听接口
 */
public interface PtrUIHandler {

    /**
     * Return the header to its idle look.
     */
    void onUIReset(PtrFrameLayout frame);

    /**
     * @param isUnderTouch Is the finger is touched on the screen
     * @param indicator    Provides data about the current scrolling
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator);

    /**
     * After prepared refresh, call back to this method to let user know the time to change the view
     *
     * @param frame Refresh frame
     */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /**
     * Refresh has started; the header can show its busy state.
     */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * Refresh has finished.
     */
    void onUIRefreshComplete(PtrFrameLayout frame);
}
