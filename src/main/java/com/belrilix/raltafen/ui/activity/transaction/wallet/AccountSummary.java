/*
 * Plain holder for one position's funds summary, with quantity, average price, market price,
 * floating profit and net value as public doubles.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet;

/**
 * 账户资金概览
 */
public class AccountSummary {

    public String name;
    /**
     * 数量
     */
    public double quantity;

    /**
     * 均价
     */
    public double averagePrice;
    /**
     * 市价
     */
    public double marketPrice;
    /**
     * 平约盈亏（浮动盈亏）
     */
    public double profit;
    /**
     * 资产净值
     */
    public double amount;
}
