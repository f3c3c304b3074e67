/*
 * Pull-to-refresh container that lays the header just above the content and moves both children
 * together by the indicator's current position. dispatchTouchEvent decides for each move whether
 * it belongs to the children or to the pull. Once the pull takes over, it sends the children one
 * ACTION_CANCEL and feeds offsets into movePos. updatePos applies every position change, moves
 * status from INIT to PREPARE and back, and reports to the UI handler. ScrollRunner animates
 * releases, keeps and closes through that same path. Status runs INIT, PREPARE, LOADING, COMPLETE
 * and back to INIT, the last step only once the position is back at the start.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 下拉刷新容器: holds a header and one content view. The content can be pulled down (damped by
 * PtrIndicator) while the PtrHandler agrees; released past the header height it starts a refresh
 * (PtrHandler.onRefreshBegin) and keeps the header in view until refreshComplete() is called.
 * The PtrUIHandler is told of every step.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Status values: a pull or autoRefresh moves INIT to PREPARE, startRefresh moves it to
     * LOADING, refreshComplete to COMPLETE, and notifyReset back to INIT.
     */
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    /**
     * Animation lengths in milliseconds, one to settle at the keep offset while loading and one to
     * close back to position 0.
     */
    private static final int DURATION_TO_KEEP = 200;
    private static final int DURATION_TO_CLOSE = 300;
    /**
     * Pause between ScrollRunner frames, about one frame at 60 fps.
     */
    private static final int FRAME_DELAY = 16;

    private View headerView;
    private View contentView;
    private PtrHandler ptrHandler;
    private PtrUIHandler ptrUIHandler;
    private PtrIndicator indicator = new PtrIndicator();
    private byte status = PTR_STATUS_INIT;
    /**
     * Header height plus its top and bottom margins, set in onMeasure; onLayout places the header
     * this far above the content's top.
     */
    private int headerHeight;
    private int touchSlop;
    private float downX, downY;
    /**
     * Set once a move in the current gesture is taken for the pull; after that the slop and
     * direction test is skipped until the next ACTION_DOWN.
     */
    private boolean pulling = false;
    /**
     * Limits the children to one ACTION_CANCEL per gesture; cleared on ACTION_DOWN.
     */
    private boolean childTouchCanceled = false;
    private ScrollRunner scrollRunner = new ScrollRunner();

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header may not be set yet, so this takes the last child; setHeaderView searches
        // again if that child turns out to be the header.
        findContentView();
    }

    private void findContentView() {
        // Scanning from the end picks the last child that is not the header; if the header is the
        // only child, contentView is left unchanged.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != headerView) {
                contentView = child;
                return;
            }
        }
    }

    public void setHeaderView(View header) {
        // The header must not be null, since its layout params are read below; the old header is
        // removed only when a different view replaces it.
        if (headerView != null && header != null && headerView != header) {
            removeView(headerView);
        }
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp == null) {
            // onMeasure and onLayout cast the header's params to MarginLayoutParams, so a header
            // without params gets that type here.
            lp = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            header.setLayoutParams(lp);
        }
        headerView = header;
        if (header.getParent() != this) {
            // Index 0 puts the header before the other children in drawing order.
            addView(header, 0);
        }
        // Searches again if the content was never found or was this very view, now that it is
        // excluded as the header.
        if (contentView == null || contentView == header) {
            findContentView();
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setPtrUIHandler(PtrUIHandler handler) {
        ptrUIHandler = handler;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        if (headerView != null && headerView.getVisibility() != GONE) {
            measureChildWithMargins(headerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            // Passed to the indicator, which offsetToKeep and the refresh thresholds are read
            // from.
            headerHeight = headerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            indicator.setHeaderHeight(headerHeight);
        }
        if (contentView != null && contentView.getVisibility() != GONE) {
            measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            // Only the content sets this view's size; the header adds nothing because it sits
            // above the top edge while closed.
            maxWidth = contentView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            maxHeight = contentView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(maxHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: with headerHeight 150 and offset 0, the header's top is at -150, out of view,
        // and the content's top is at 0; with offset 60 they are at -90 and 60.
        int offset = indicator.getCurrentPos();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (headerView != null && headerView.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            int childTop = top + lp.topMargin + offset - headerHeight;
            headerView.layout(childLeft, childTop, childLeft + headerView.getMeasuredWidth(),
                    childTop + headerView.getMeasuredHeight());
        }
        if (contentView != null && contentView.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            int childTop = top + lp.topMargin + offset;
            contentView.layout(childLeft, childTop, childLeft + contentView.getMeasuredWidth(),
                    childTop + contentView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Without the enabled flag or either child there is no pull, and events go to the children
        // unchanged.
        if (!isEnabled() || contentView == null || headerView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running animation, so the finger takes over from the
                // current position.
                scrollRunner.abort();
                downX = e.getX();
                downY = e.getY();
                pulling = false;
                childTouchCanceled = false;
                indicator.onPressDown(e.getX(), e.getY());
                // The children still get the DOWN for their own taps; returning true makes the
                // rest of the gesture arrive here.
                super.dispatchTouchEvent(e);
                return true;

            case MotionEvent.ACTION_MOVE:
                indicator.onMove(e.getX(), e.getY());
                // The change this move added, as the indicator reports it; it is applied through
                // movePos below.
                float offsetY = indicator.getOffsetY();
                if (!pulling) {
                    float dx = Math.abs(e.getX() - downX);
                    float dy = e.getY() - downY;
                    // a horizontal gesture, or one not yet past the slop, belongs to the children
                    if (indicator.isInStart() && (Math.abs(dy) < touchSlop || dx > Math.abs(dy))) {
                        return super.dispatchTouchEvent(e);
                    }
                }
                // canMoveUp is true while the header is partly out, so pushing it back up is also
                // part of the pull.
                boolean moveDown = offsetY > 0;
                boolean canMoveUp = indicator.isOverStart();
                // At the start position a downward pull needs the handler's consent; with no
                // handler set the pull is allowed.
                if (moveDown && indicator.isInStart() && ptrHandler != null
                        && !ptrHandler.checkCanDoRefresh(this, contentView, headerView)) {
                    return super.dispatchTouchEvent(e);
                }
                // Equivalent to moveDown || canMoveUp.
                if ((!moveDown && canMoveUp) || moveDown) {
                    pulling = true;
                    // The children stop handling this gesture so they do not act on the same
                    // finger movement as the pull.
                    cancelChildTouch(e);
                    movePos(offsetY);
                    return true;
                }
                // Upward moves at the start position go to the children.
                return super.dispatchTouchEvent(e);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                indicator.release();
                // With the header out, the release belongs to the pull; a gesture that never
                // pulled still passes its UP to the children so their tap can finish.
                if (indicator.isOverStart()) {
                    if (pulling) {
                        cancelChildTouch(e);
                    } else {
                        super.dispatchTouchEvent(e);
                    }
                    // onRelease picks refresh, keep or close from status and position.
                    onRelease();
                    pulling = false;
                    return true;
                }
                pulling = false;
                return super.dispatchTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    private void cancelChildTouch(MotionEvent e) {
        if (childTouchCanceled) {
            return;
        }
        childTouchCanceled = true;
        // A copy of the current event with its action set to ACTION_CANCEL, dispatched to the
        // children so they drop their pressed and click state.
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void movePos(float deltaY) {
        // Example: current 20 and delta -35 give -15, clamped to 0, so the content never goes
        // above its resting place.
        int to = indicator.getCurrentPos() + (int) deltaY;
        if (to < 0) {
            to = 0;
        }
        updatePos(to);
    }

    private void updatePos(int to) {
        // Children are shifted by the difference instead of laid out again; onLayout gives the
        // same placement from currentPos if a layout happens later.
        int change = to - indicator.getCurrentPos();
        if (change == 0) {
            return;
        }
        indicator.setCurrentPos(to);
        // The first move away from the start in INIT moves status to PREPARE; during LOADING or
        // COMPLETE the status does not change here.
        if (indicator.hasJustLeftStart() && status == PTR_STATUS_INIT) {
            status = PTR_STATUS_PREPARE;
            if (ptrUIHandler != null) {
                ptrUIHandler.onUIRefreshPrepare(this);
            }
        }
        if (headerView != null) {
            headerView.offsetTopAndBottom(change);
        }
        if (contentView != null) {
            contentView.offsetTopAndBottom(change);
        }
        invalidate();
        if (ptrUIHandler != null) {
            ptrUIHandler.onUIPositionChange(this, indicator.isPressed(), status, indicator);
        }
        // On reaching the start, notifyReset may return status to INIT.
        if (indicator.hasJustBackToStart()) {
            notifyReset();
        }
    }

    private void notifyReset() {
        // Only COMPLETE and PREPARE reset; during LOADING the header can be pushed back to 0 and
        // the refresh keeps running.
        if ((status == PTR_STATUS_COMPLETE || status == PTR_STATUS_PREPARE) && indicator.isInStart()) {
            status = PTR_STATUS_INIT;
            if (ptrUIHandler != null) {
                ptrUIHandler.onUIReset(this);
            }
        }
    }

    private void onRelease() {
        // PREPARE past the refresh offset starts a refresh. LOADING settles at the keep offset
        // only if pulled beyond it and otherwise stays where released. INIT, COMPLETE and a short
        // pull in PREPARE close.
        if (status == PTR_STATUS_PREPARE && indicator.isOverOffsetToRefresh()) {
            startRefresh();
        } else if (status == PTR_STATUS_LOADING) {
            if (indicator.isOverKeepHeader()) {
                scrollRunner.scrollTo(indicator.getOffsetToKeep(), DURATION_TO_KEEP);
            }
        } else {
            scrollRunner.scrollTo(0, DURATION_TO_CLOSE);
        }
    }

    private void startRefresh() {
        // Status is set first, so a refreshComplete() called from inside onRefreshBegin already
        // sees LOADING.
        status = PTR_STATUS_LOADING;
        scrollRunner.scrollTo(indicator.getOffsetToKeep(), DURATION_TO_KEEP);
        if (ptrUIHandler != null) {
            ptrUIHandler.onUIRefreshBegin(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    /**
     * Ends the refresh started by a pull or by autoRefresh() and closes the header.
     */
    public void refreshComplete() {
        // Works only in LOADING; repeated or early calls do nothing.
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        if (ptrUIHandler != null) {
            ptrUIHandler.onUIRefreshComplete(this);
        }
        // While the finger is down the close waits; that later release finds COMPLETE and takes
        // onRelease's closing branch.
        if (!indicator.isPressed()) {
            scrollRunner.scrollTo(0, DURATION_TO_CLOSE);
        }
    }

    /**
     * Opens the header and starts a refresh as if the user had pulled.
     */
    public void autoRefresh() {
        // Works only from INIT, so it cannot restart a refresh that is running or still closing.
        if (status != PTR_STATUS_INIT) {
            return;
        }
        // Passing through PREPARE gives the UI handler the same sequence of calls as a pull does.
        status = PTR_STATUS_PREPARE;
        if (ptrUIHandler != null) {
            ptrUIHandler.onUIRefreshPrepare(this);
        }
        startRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes any posted frame so none runs after the view leaves the window.
        scrollRunner.abort();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill this view in both directions.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Moves the header and content to a target position frame by frame.
     */
    private class ScrollRunner implements Runnable {
        private Scroller scroller = new Scroller(getContext());
        private boolean running = false;
        /**
         * Scroller value already applied, so each frame moves only by the difference.
         */
        private int lastY;

        void scrollTo(int to, int duration) {
            // A new target replaces any running animation.
            abort();
            int from = indicator.getCurrentPos();
            if (from == to) {
                // Already at the target: a close to 0 still runs notifyReset so status can return
                // to INIT.
                if (to == 0) {
                    notifyReset();
                }
                return;
            }
            lastY = 0;
            // The scroller runs from 0 to the distance to go. Example: from 150 to 60 it runs 0 to
            // -90, and the frames might apply -30, -40 and -20.
            scroller.startScroll(0, 0, 0, to - from, duration);
            running = true;
            postDelayed(this, FRAME_DELAY);
        }

        void abort() {
            if (running) {
                running = false;
                removeCallbacks(this);
                scroller.forceFinished(true);
            }
        }

        @Override
        public void run() {
            // computeScrollOffset advances the scroller to the current time and returns false once
            // it was already finished.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastY;
            lastY = y;
            if (delta != 0) {
                // movePos clamps at 0, so a close never overshoots the start.
                movePos(delta);
            }
            if (more && !scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else {
                running = false;
                // At the end of the animation at the start position, notifyReset gets another
                // chance to return status to INIT.
                if (indicator.isInStart()) {
                    notifyReset();
                }
            }
        }
    }
}
