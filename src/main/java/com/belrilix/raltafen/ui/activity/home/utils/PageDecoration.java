/*
 * onDraw walks the attached children. Each child's adapter position, taken modulo the page size,
 * gives its row and column within the page. A line is drawn on the child's right edge unless it is
 * in the last column, and on its bottom edge unless it is in the last row. Each line stops short
 * of both cell corners by the inset. Because this runs in onDraw, the lines are drawn beneath the
 * item views.
 */
package com.belrilix.raltafen.ui.activity.home.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws thin divider lines between the cells of each page of a HorizontalPageLayoutManager:
 * vertical lines between columns and horizontal lines between rows, none on a page's outer edge.
 */
public class PageDecoration extends RecyclerView.ItemDecoration {
    private final HorizontalPageLayoutManager layoutManager;
    private final Paint paint = new Paint();
    private final float inset;

    public PageDecoration(Context context, HorizontalPageLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(0xFFE5E5E5);
        // The stroke is half a dp but never thinner than 1 px: density 3 gives 1.5 px, and density
        // 1 gives 1 px.
        paint.setStrokeWidth(Math.max(1f, density * 0.5f));
        // The 10 dp inset keeps each line clear of the cell corners.
        inset = 10 * density;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int columns = layoutManager.getColumns();
        int rows = layoutManager.getRows();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // A child that is being removed has no adapter position, so it gets no line.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Example with 2 x 4 cells: position 13 gives index 5, which is column 1, row 1. The
            // right line is drawn because 1 < 3, and the bottom line is not because 1 is not < 1.
            int index = position % layoutManager.getPageSize();
            if (index % columns < columns - 1) {
                float x = child.getRight();
                c.drawLine(x, child.getTop() + inset, x, child.getBottom() - inset, paint);
            }
            if (index / columns < rows - 1) {
                float y = child.getBottom();
                c.drawLine(child.getLeft() + inset, y, child.getRight() - inset, y, paint);
            }
        }
    }
}
