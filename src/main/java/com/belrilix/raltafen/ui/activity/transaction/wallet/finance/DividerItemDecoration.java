/*
 * Reserves one pixel below every RecyclerView row, so the list background shows through between
 * rows as a divider.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.finance;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        rect.set(0, 0, 0, 1); // 设置item下方的偏移量
    }
}
