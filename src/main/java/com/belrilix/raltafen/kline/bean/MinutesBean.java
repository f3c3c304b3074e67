/*
 * Public mutable record of one intraday point; MyLineChart reads cjprice and per, MyBarChart reads
 * cjnum, avprice starts as NaN and color as opaque black.
 */
package com.belrilix.raltafen.kline.bean;

import com.belrilix.raltafen.kline.chart.ChartEntity;

public class MinutesBean implements ChartEntity {
    public String time;             //时间
    public float cjprice;           //最新成交价格
    public float total;             //数量
    public float per;
    public float cjnum;
    public String tatals;
    public String pers;
    public float avprice = Float.NaN;
    public float cha;
    public int color = 0xFF000000;
}
