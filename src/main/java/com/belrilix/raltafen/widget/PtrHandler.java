package com.belrilix.raltafen.widget;

import android.view.View;

/**
 * Decides whether a pull may start and receives the refresh start.
 */
public interface PtrHandler {

    /**
     * Check can do refresh or not.
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * When refresh begin
     */
    void onRefreshBegin(final PtrFrameLayout frame);
}
