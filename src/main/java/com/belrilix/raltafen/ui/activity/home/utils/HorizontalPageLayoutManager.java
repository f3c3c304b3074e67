/*
 * All positioning derives from one horizontal offset, offsetX. onLayoutChildren computes the cell
 * size and total width from the current size and item count, then clamps the offset. fill adds
 * only the items whose cells overlap the window of one page width starting at offsetX.
 * scrollHorizontallyBy clamps the new offset, scraps every view, refills and recycles what is left
 * over. The scroll offset, extent and range report offsetX, one page width and the total width, so
 * a reader of those values sees exactly one extent per page.
 */
package com.belrilix.raltafen.ui.activity.home.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items out in pages of rows x columns that sit side by side horizontally; each page is as
 * wide as the RecyclerView. Items fill a page row by row. When the height is not fixed, the
 * RecyclerView is as tall as rows times the height of the first item.
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {
    private final int rows;
    private final int columns;
    private final int pageSize;
    private int offsetX;
    private int totalWidth;
    private int itemWidth;
    private int itemHeight;
    private final Rect insets = new Rect();

    /**
     * rows and columns must both be positive. A pageSize of 0 would make getPageCount and fill
     * divide by zero.
     */
    public HorizontalPageLayoutManager(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        this.pageSize = rows * columns;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageCount() {
        // This is ceiling division. With 10 items and 2 x 4 cells (8 per page), (10 + 7) / 8 gives
        // 2 pages.
        return (getItemCount() + pageSize - 1) / pageSize;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // When the height is exact or there are no items, default measuring is used; otherwise the
        // height is derived from the first item.
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY || state.getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int width = chooseSize(widthSpec, getPaddingLeft() + getPaddingRight(), getMinimumWidth());
        // A real view for position 0 is measured at the width of one column with no height limit,
        // then handed back to the recycler. Example: width 1080, no padding or insets, 4 columns
        // gives 270 px; a measured height of 200 with 2 rows gives 400.
        View first = recycler.getViewForPosition(0);
        calculateItemDecorationsForChild(first, insets);
        int childWidth = (width - getPaddingLeft() - getPaddingRight()) / columns - insets.left - insets.right;
        first.measure(View.MeasureSpec.makeMeasureSpec(Math.max(childWidth, 0), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = (first.getMeasuredHeight() + insets.top + insets.bottom) * rows + getPaddingTop() + getPaddingBottom();
        recycler.recycleView(first);
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.AT_MOST) {
            // Under AT_MOST the derived height is capped at the parent's limit. The minimum height
            // still applies afterwards.
            height = Math.min(height, View.MeasureSpec.getSize(heightSpec));
        }
        setMeasuredDimension(width, Math.max(height, getMinimumHeight()));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offsetX = 0;
            totalWidth = 0;
            return;
        }
        // No pre-layout pass is done, so no predictive item animations are laid out.
        if (state.isPreLayout()) {
            return;
        }
        itemWidth = getPageWidth() / columns;
        // Cell height comes from the real height, so rows split it evenly. Integer division leaves
        // any remainder pixels unused at the bottom.
        itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
        totalWidth = getPageCount() * getPageWidth();
        // The offset is clamped after the item count or size changes. For example, shrinking from
        // 3 pages to 2 moves an offset of 2 x width back to 1 x width. With items present there is
        // at least one page, so the upper bound is never negative.
        offsetX = Math.max(0, Math.min(offsetX, totalWidth - getPageWidth()));
        // Every attached view is scrapped first so that fill can reuse it from the scrap for the
        // same position.
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
    }

    /**
     * Adds the items whose cells overlap the visible page window at the current offset.
     */
    private void fill(RecyclerView.Recycler recycler) {
        int pageWidth = getPageWidth();
        // Every item is checked on each fill, so the cost grows with the total item count, not
        // with the number visible.
        for (int i = 0; i < getItemCount(); i++) {
            int page = i / pageSize;
            int index = i % pageSize;
            // Example with 2 x 4 cells, pageWidth 1000 and itemWidth 250: item 13 is on page 1 at
            // index 5, which is column 1, row 1, giving left 1250 and top one itemHeight.
            int left = page * pageWidth + (index % columns) * itemWidth;
            int top = (index / columns) * itemHeight;
            // A cell is skipped only when it lies wholly outside [offsetX, offsetX + pageWidth).
            // Cells that are partly visible during a scroll are laid out.
            if (left + itemWidth <= offsetX || left >= offsetX + pageWidth) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            calculateItemDecorationsForChild(child, insets);
            child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(itemWidth - insets.left - insets.right, 0), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(itemHeight - insets.top - insets.bottom, 0), View.MeasureSpec.EXACTLY));
            int x = getPaddingLeft() + left - offsetX;
            int y = getPaddingTop() + top;
            // The decorated bounds include the insets, which were taken off the measured size, so
            // each cell fills exactly itemWidth x itemHeight.
            layoutDecorated(child, x, y, x + itemWidth, y + itemHeight);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Returning less than dx tells RecyclerView that an edge was reached. At offset 0, a dx of
        // -50 gives target 0 and consumed 0.
        int target = Math.max(0, Math.min(offsetX + dx, totalWidth - getPageWidth()));
        int consumed = target - offsetX;
        if (consumed == 0) {
            return 0;
        }
        offsetX = target;
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
        // Views that scrolled out of the window are still in the scrap; hand them back for reuse.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // This jumps to the start of the page that holds the position. The next layout clamps the
        // offset if the page no longer exists.
        offsetX = (position / pageSize) * getPageWidth();
        requestLayout();
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offsetX;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getPageWidth();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return totalWidth;
    }
}
