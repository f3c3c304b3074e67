/*
 * Maps each Double row to one KLineBean and builds chart series from the result. parse reads open,
 * high, low and close from fields 0–3, volume from field 4 and the padded date from field 6,
 * zeroes the volume of rows stamped 0901, and records maxVolume, volume texts and row-indexed time
 * labels. fillEntries appends those beans and adds volume bars, candles and 5-, 10- and 20-bar
 * averages at x equal to the row index.
 */
package com.belrilix.raltafen.kline.parser;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.belrilix.raltafen.kline.bean.KLineBean;
import com.belrilix.raltafen.kline.chart.KLineDataSource;
import com.belrilix.raltafen.kline.chart.KLineUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * K线解析
 */
public class DailyKLineParser extends KLineDataSource<KLineBean, Double> {

    @Override public List<KLineBean> parse(List<List<Double>> result) {
        List<KLineBean> list = new ArrayList<>();
        if (result != null && result.size() > 0) {
            int size = result.size();
            for (int i = 0; i < size; i++) {
                KLineBean bean = new KLineBean();
                list.add(bean);

                bean.date = KLineUtils.padCode("" + result.get(i).get(6));
                bean.open = result.get(i).get(0).floatValue();
                bean.close = result.get(i).get(3).floatValue();
                bean.high = result.get(i).get(1).floatValue();
                bean.low = result.get(i).get(2).floatValue();
                //时间为 0901 的数据不计成交量
                if (bean.date.substring(8, 12).equals("0901")) {
                    bean.vol = 0;
                } else {
                    bean.vol = result.get(i).get(4).floatValue();
                }

                // The shown volume text is the raw field 5, so it is not zeroed along with a 0901
                // volume.
                volumeTexts.add("" + result.get(i).get(5));
                // maxVolume uses the possibly zeroed volume, so 0901 rows never set the maximum.
                maxVolume = Math.max(bean.vol, maxVolume);

                // Labels are keyed by the row index, matching the entry x values.
                timeLabels.put(i, bean.date);

            }
        }
        return list;
    }

    @Override public void fillEntries(List<KLineBean> list) {
        if (list != null || list.size() > 0) {
            // Beans is appended to without being cleared first, so a second call adds to what the
            // first left.
            beans.addAll(list);
            count = list.size();
            for (int xVal = 0; xVal < count; xVal++) {
                BarEntry barEntry = new BarEntry(list.get(xVal).vol, xVal);
                barEntry.setClose(list.get(xVal).close);
                barEntry.setOpen(list.get(xVal).open);
                volumeEntries.add(barEntry);

                dates.add("" + list.get(xVal).date);

                candleEntries.add(
                        new CandleEntry(xVal, list.get(xVal).high, list.get(xVal).low, list.get(xVal).open,
                                list.get(xVal).close));

                //5日均线
                if (xVal >= 4) {
                    // Each window ends at xVal and is divided by its length, so the 5-bar line
                    // starts at x=4 and the 10-bar line at x=9.
                    Entry entry = new Entry(KLineUtils.sumClose(list, xVal - 4, xVal) / 5f, xVal);
                    ma5Candle.add(entry);
                    Entry entryVolume = new Entry(KLineUtils.sumVolume(list, xVal - 4, xVal) / 5f, xVal);
                    ma5Volume.add(entryVolume);
                }
                //10日均线
                if (xVal >= 9) {
                    Entry entry = new Entry(KLineUtils.sumClose(list, xVal - 9, xVal) / 10f, xVal);
                    ma10Candle.add(entry);
                    Entry entryVolume = new Entry(KLineUtils.sumVolume(list, xVal - 9, xVal) / 10f, xVal);
                    ma10Volume.add(entryVolume);
                }
                //20日均线 此处K线长周期均线取20日
                if (xVal >= 19) {
                    // The 20-bar close average fills ma30Candle, so that series starts at x=19 and
                    // no 30-bar line is made.
                    Entry entry = new Entry(KLineUtils.sumClose(list, xVal - 19, xVal) / 20f, xVal);
                    ma30Candle.add(entry);
                    Entry entryVolume = new Entry(KLineUtils.sumVolume(list, xVal - 19, xVal) / 20f, xVal);
                    ma20Volume.add(entryVolume);

                }
            }
        }
    }
}
