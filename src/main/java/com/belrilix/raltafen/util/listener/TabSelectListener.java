package com.belrilix.raltafen.util.listener;

/**
 * 页签选中监听，position从1开始
 */
public interface TabSelectListener {
    void onTabSelected(int position);
}
