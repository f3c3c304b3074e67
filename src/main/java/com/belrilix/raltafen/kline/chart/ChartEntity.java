package com.belrilix.raltafen.kline.chart;

/**
 * 标记接口：图表数据实体
 */
public interface ChartEntity {
}
