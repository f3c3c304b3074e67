package com.belrilix.raltafen.kline.bean;

import com.belrilix.raltafen.kline.chart.ChartEntity;

import java.util.List;

/**
 * Minute k-line list: {"retCode":"200","ret":[[open, high, low, close, volume, volumeText, yyyyMMddHHmm], …]},
 * every column a number, one row per minute, oldest first.
 */
public class KMinuterEntity implements ChartEntity {

    private String retCode;
    private List<List<Double>> ret;

    public String getRetCode() {
        return retCode;
    }

    public List<List<Double>> getRet() {
        return ret;
    }
}
