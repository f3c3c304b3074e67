package com.belrilix.raltafen.util.listener;

/**
 * 添加自选按钮点击监听，参数为品种代码
 */
public interface AddButtonListener {
    void OnAddButtonClick(String symbol);
}
