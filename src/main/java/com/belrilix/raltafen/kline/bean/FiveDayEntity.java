package com.belrilix.raltafen.kline.bean;

import com.belrilix.raltafen.kline.chart.ChartEntity;

import java.util.List;

/**
 * Five-day intraday data: {"ret":[{"data":[[time, price, avgPrice, x, "pct%", volume], …]}, …]},
 * one element per day, oldest first.
 */
public class FiveDayEntity implements ChartEntity {

    private List<RetBean> ret;

    public List<RetBean> getRet() {
        return ret;
    }

    public static class RetBean {
        private List<List<String>> data;

        public List<List<String>> getData() {
            return data;
        }
    }
}
