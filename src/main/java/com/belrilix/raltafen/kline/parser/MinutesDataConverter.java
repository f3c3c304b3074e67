/*
 * Converts rows of string columns into MinutesBean items for the minute chart, while updating the
 * inherited maxVolume, maxChange, openPrice, highPrice and lowPrice. After all rows are read, it
 * sets maxPrice and minPrice as the Y range. getMinuteLabels supplies fixed X label positions.
 */
package com.belrilix.raltafen.kline.parser;

import android.text.TextUtils;
import android.util.SparseArray;

import com.belrilix.raltafen.kline.bean.MinutesBean;
import com.belrilix.raltafen.kline.chart.ChartDataSource;

import java.util.List;

/**
 * 分时图表数据源
 */
public class MinutesDataConverter extends ChartDataSource<MinutesBean, String> {

    @Override
    public void load(List<List<String>> asserData) {
        // asserData must be non-null.
        int size = asserData.size();

        for (int i = 0; i < size; i++) {
            MinutesBean bean = new MinutesBean();
            try {
                bean.time = asserData.get(i).get(0);

                bean.avprice = Float.parseFloat(asserData.get(i).get(2));
                // For row 1 this reads column 5 of row 0; every other row reads its own column 5.
                bean.cjnum = Float.parseFloat(asserData.get(i == 1 ? 0 : i).get(5));
                // Column 4 loses its last character and is scaled by 0.01, so "3.5%" becomes
                // 0.035; an empty column gives 0.
                bean.per = Float.parseFloat(
                        (asserData.get(i).get(4)).equals("") ? "0" : (asserData
                                .get(i).get(4)).substring(0,
                                (asserData.get(i).get(4)).length() - 1))
                        * 0.01f;
                bean.pers = asserData.get(i).get(4);
                bean.tatals = asserData.get(i).get(5) + "";
            } catch (NumberFormatException e) {
                bean.time = asserData.get(i).get(0);
                bean.cjnum = 0;
                bean.per = 0;
                bean.avprice = 0;
                bean.pers = asserData.get(i).get(4);
                bean.tatals = asserData.get(i).get(5) + "";
            }
            // Every row parses column 1 as its price. The else branch runs only for row 0, where
            // it also seeds openPrice and highPrice and takes lowPrice from title when title is
            // not empty.
            if (i != 0) {
                bean.cjprice = Float.parseFloat(asserData.get(i).get(1));
                maxVolume = Math.max(bean.cjnum, maxVolume);
            } else if (i != 1) {
                bean.cjprice = Float.parseFloat(asserData.get(i).get(1));
                openPrice = bean.cjprice;
                highPrice = bean.cjprice;

                if (!TextUtils.isEmpty(title)) {
                    lowPrice = Float.parseFloat(title);
                } else {
                    lowPrice = bean.cjprice;

                }
            }

            maxChange = Math.max(maxChange,
                    Math.abs(bean.per));

            // openPrice keeps the running maximum of cjprice and highPrice the running minimum.
            openPrice = Math.max(bean.cjprice, openPrice);
            highPrice = Math.min(bean.cjprice, highPrice);


            items.add(bean);
        }

        // Whichever reference lies further from lowPrice sets the range. For example, openPrice
        // 12, highPrice 9 and lowPrice 10 give 4 against 2, so the range is 8 to 12.
        maxPrice = Math.abs(openPrice - lowPrice) * 2;
        minPrice = Math.abs(highPrice - lowPrice) * 2;
        if (maxPrice > minPrice) {
            minPrice = openPrice - maxPrice;
            maxPrice = openPrice;
        } else {
            maxPrice = highPrice + minPrice;
            minPrice = highPrice;
        }
    }

    @Override
    public SparseArray<String> getMinuteLabels() {
        // Labels are keyed by X index at five fixed positions, regardless of the loaded data.
        SparseArray<String> labels = new SparseArray<>();
        labels.put(0, "09:00");
        labels.put(331, "14:30");
        labels.put(661, "20:00");
        labels.put(991, "1:30");
        labels.put(1260, "6:00");
        return labels;
    }
}
