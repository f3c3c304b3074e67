/*
 * The pager keeps two pieces of state, currentPage and running, which the advance runnable and the
 * scroll and fling listeners all share. Page geometry comes from the list's horizontal scroll
 * extent (one page wide), offset and range. A drag, a fling or an auto advance all end in
 * scrollToPage. scrollToPage smooth-scrolls until the offset lines up with a page, and only then
 * records the page and notifies the listener. attach must be called before start: until a list is
 * attached, the page width is 0 and every scroll request is ignored.
 */
package com.belrilix.raltafen.ui.activity.home.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

/**
 * Makes a horizontally paged RecyclerView settle on whole pages: a drag snaps to the nearest page,
 * a fling moves one page. While started it advances one page every few seconds, wrapping back to
 * the first page. The listener hears each page the list settles on.
 */
public class BannerPager {
    private static final long INTERVAL = 3000;

    private RecyclerView recyclerView;
    private BannerPageListener listener;
    /**
     * The handler is bound to the main looper, so advance and every removeCallbacks call run on
     * the UI thread, where the RecyclerView may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentPage = 0;
    private boolean running;

    public interface BannerPageListener {
        void onPageSelected(int position);
    }

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int count = getPageCount();
            if (count > 1) {
                // The next page wraps to the start. With 4 pages and currentPage 3, (3 + 1) % 4
                // gives page 0.
                scrollToPage((currentPage + 1) % count);
            }
            // The runnable reposts itself only while running. stop clears the flag, so a run that
            // is already executing does not schedule another.
            if (running) {
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // A finger on the list holds the auto advance until the list settles again.
                handler.removeCallbacks(advance);
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int width = getPageWidth();
                if (width > 0) {
                    // The list snaps to the nearest page. With width 1000, an offset of 1500
                    // rounds to page 2 and an offset of 1400 rounds to page 1.
                    scrollToPage(Math.round((float) view.computeHorizontalScrollOffset() / width));
                }
                if (running) {
                    // Removing before posting keeps a single advance pending. The idle state also
                    // follows every scroll that advance itself starts, so the timer restarts after
                    // each settle.
                    handler.removeCallbacks(advance);
                    handler.postDelayed(advance, INTERVAL);
                }
            }
        }
    };

    private final RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            int width = getPageWidth();
            if (width <= 0) {
                return false;
            }
            // Integer division gives the page under the left edge. With offset 2300 and width 1000
            // that is page 2: a positive velocity goes to page 3, anything else settles on page 2.
            // Returning true consumes the fling, so the RecyclerView's own fling does not run.
            int page = recyclerView.computeHorizontalScrollOffset() / width;
            scrollToPage(velocityX > 0 ? page + 1 : page);
            return true;
        }
    };

    public void attach(RecyclerView recyclerView) {
        // The listeners are taken off the previously attached list so that it no longer drives
        // this pager.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.setOnFlingListener(null);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(flingListener);
    }

    public void setBannerPageListener(BannerPageListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!running) {
            running = true;
            // The first advance comes one interval after start, not at once. Repeated start calls
            // do not post a second runnable.
            handler.postDelayed(advance, INTERVAL);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(advance);
    }

    private int getPageWidth() {
        return recyclerView == null ? 0 : recyclerView.computeHorizontalScrollExtent();
    }

    private int getPageCount() {
        int width = getPageWidth();
        // This is ceiling division, so a partial last page counts: range 2500 with width 1000
        // gives 3 pages.
        return width <= 0 ? 0 : (recyclerView.computeHorizontalScrollRange() + width - 1) / width;
    }

    private void scrollToPage(int page) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The page is clamped, so a fling or advance past either end stays on the first or last
        // page.
        page = Math.max(0, Math.min(page, count - 1));
        int dx = page * getPageWidth() - recyclerView.computeHorizontalScrollOffset();
        if (dx != 0) {
            // The idle state after the scroll lands here again with dx 0 and selects the page.
            recyclerView.smoothScrollBy(dx, 0);
        } else if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.onPageSelected(page);
            }
        }
    }
}
