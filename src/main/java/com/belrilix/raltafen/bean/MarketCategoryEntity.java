/*
 * Wraps one quote row as a list of strings held by reference, not copied. setList replaces the
 * whole row.
 */
package com.belrilix.raltafen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 自选/首页行情的一个品种: 一行行情数据 (下标5为品种代码)
 */
public class MarketCategoryEntity implements Serializable {
    private List<String> list;

    public MarketCategoryEntity(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
