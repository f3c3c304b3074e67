/*
 * Pairs a group title with its quote rows, both set only by the constructor. The row list is held
 * by reference, so changes made to it elsewhere show through getList.
 */
package com.belrilix.raltafen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 添加自选页的一组行情: 组标题和该组的行情行
 */
public class MarketAddBean implements Serializable {
    private String title;
    private List<List<String>> list;

    public MarketAddBean(String title, List<List<String>> list) {
        this.title = title;
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public List<List<String>> getList() {
        return list;
    }
}
