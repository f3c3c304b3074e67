/*
 * Holds one choice in the bank list: display name, code and subtitle, plus an icon given either as
 * a download URL or as a local drawable.
 */
package com.belrilix.raltafen.ui.activity.open;

import android.graphics.drawable.Drawable;

/**
 * 银行选项
 */

public class BankItem {

    /**
     * 银行的名字
     */
    public String name;

    /**
     * 银行的代码
     */
    public String code;

    /**
     * 副标题
     */
    public String subtitle;

    /**
     * 图标下载连接
     */
    public String iconUrl;

    /**
     * 本地图标，没有下载连接时使用
     */
    public Drawable iconDrawable;

    public BankItem() {

    }

    /**
     * Leaves iconUrl null, so BankListAdapter shows iconDrawable for items built this way.
     */
    public BankItem(String code, String name, String subtitle, Drawable iconDrawable) {
        this.code = code;
        this.name = name;
        this.subtitle = subtitle;
        this.iconDrawable = iconDrawable;
    }
}
