/*
 * Holds the detail of one traded product, with prices as doubles and counts as ints, in public
 * fields; unlike the other beans it neither implements IEntity nor parses JSON, so callers set its
 * fields directly.
 */
package com.belrilix.raltafen.bean;

/**
 *
 * @Title:NanHoldBean
 * @Description:南交所品种详情
 */
public class NanHoldBean{

    /*
     * 商品访问ID
     */
    public String wareId;
    /*
     * 商品名称
     */
    public String sWareName;
    /*
     * 市场牌价
     */
    public double consultMarkVal;
    /*
     * 最新报价
     */
    public double newPrice;
    /*
     * 买入均价
     */
    public double bAvgPrice;
    /*
     * 卖出均价
     */
    public double sAvgPrice;
    /*
     * 商品单位
     */
    public int goodSum;
    /*
     * 回购价
     */
    public double consultFlat;
    public int rhNumber;
    /*
     *价差
     */
    public double flatScale;
}
