package com.belrilix.raltafen.kline.bean;

import com.belrilix.raltafen.kline.chart.ChartEntity;

import java.util.List;

/**
 * Day, week, month and hour k-line list: {"retCode":"200","ret":[[date, open, close, high, low, _, _, volume], …]},
 * every column a string.
 */
public class KDayEntity implements ChartEntity {

    private String retCode;
    private List<List<String>> ret;

    public String getRetCode() {
        return retCode;
    }

    public List<List<String>> getRet() {
        return ret;
    }
}
