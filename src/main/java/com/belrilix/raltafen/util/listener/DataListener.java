package com.belrilix.raltafen.util.listener;

import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 日历日期选中监听
 *
 * datesList 日期文字控件，view 被点的控件，position 其位置，date 选中的完整日期
 */
public interface DataListener {
    void onDateSelected(List<TextView> datesList, View view, int position, String date);
}
