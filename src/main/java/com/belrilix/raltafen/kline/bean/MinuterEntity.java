package com.belrilix.raltafen.kline.bean;

import com.belrilix.raltafen.kline.chart.ChartEntity;

import java.util.List;

/**
 * Intraday (分时) data of one session:
 * {"ret":{"lastClosePrice":<number>,"data":[[time, price, avgPrice, x, "pct%", volume], …]}}.
 */
public class MinuterEntity implements ChartEntity {

    private RetBean ret;

    public RetBean getRet() {
        return ret;
    }

    public static class RetBean {
        /** Kept as text: it becomes the converter's title, which is parsed as the previous close. */
        private String lastClosePrice;
        private List<List<String>> data;

        public String getLastClosePrice() {
            return lastClosePrice;
        }

        public List<List<String>> getData() {
            return data;
        }
    }
}
