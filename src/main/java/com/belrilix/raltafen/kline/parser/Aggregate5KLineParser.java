/*
 * Builds 5-row bars from Double K-line rows and turns them into chart series. parse skips the
 * first 4 rows, then folds each run of 5 rows into one KLineBean (open from the run's first row,
 * close from its last, high and low as extremes, volume summed) while raising maxVolume and adding
 * to timeLabels and volumeTexts. fillEntries takes that bar list, stores it in beans and appends
 * volume bars, candles and moving averages with x equal to the bar index.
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
 * 通过计算 五分钟级别 数据
 * K线解析  开盘量取进入开始时间点值，其他量累加，收盘量 取结束时间点值，最高和最低 取最大或最小值
 */
public class Aggregate5KLineParser  extends KLineDataSource<KLineBean, Double> {

    /**
     * Null or empty input returns an empty list and leaves the shared fields untouched.
     */
    @Override public List<KLineBean> parse(List<List<Double>> result) {
        List<KLineBean> list = new ArrayList<>();
        if (result != null && result.size() > 0) {
            int size = result.size();
            float open = 0;
            double high = 0;
            double low = 0;
            // 0 while the leading rows are skipped, 1 once grouping starts; it never returns to 0.
            int fillCount = 0;
            // Counts rows in the current phase: up to 4 while skipping, then 1 to 5 within each
            // run.
            int removeCount = 0;
            float vol = 0;

            for (int i = 0; i < size; i++) {
                removeCount++;
                if (fillCount == 0) {
                    if (removeCount == 4) {
                        fillCount = 1;
                        removeCount = 0;
                    }
                } else {
                    vol = vol + result.get(i).get(4).floatValue();

                    // The first row of a run overwrites open, high and low, so the zeros left by
                    // the last reset never reach max or min.
                    if (removeCount == 1) {
                        open = result.get(i).get(0).floatValue();
                        high = result.get(i).get(1).doubleValue();
                        low = result.get(i).get(2).doubleValue();
                    } else {

                        high = Math.max(result.get(i).get(1).doubleValue(), high);
                        low = Math.min(result.get(i).get(2).doubleValue(), low);
                    }
                    // With 14 rows, rows 0–3 are skipped, rows 4–8 make one bar at i=8, and rows
                    // 9–13 end at i=13 with no later row, so that run is dropped with its sums.
                    if (removeCount == 5 && size - 1 - i >= 1) {
                        KLineBean bean = new KLineBean();
                        list.add(bean);

                        // The date is field 6 of the row after the run, which the size check above
                        // ensures exists.
                        bean.date = KLineUtils.padCode("" + result.get(i + 1).get(6));
                        bean.open = open;
                        bean.close = result.get(i).get(3).floatValue();
                        bean.high = (float)high;
                        bean.low = (float)low;
                        bean.vol = vol;

                        // Running values restart for the next run; maxVolume is only raised here,
                        // never reset.
                        low=high = 0.f;
                        removeCount = 0;
                        vol = 0.f;
                        maxVolume = Math.max(bean.vol, maxVolume);
                        // This label is keyed by bar index.
                        timeLabels.put(list.size() - 1, bean.date);
                        volumeTexts.add("" + bean.vol);
                        open = 0.f;
                    }

                }

            }
        }
        return list;
    }

    @Override public void fillEntries(List<KLineBean> list) {
        if (list != null || list.size() > 0) {
            // Beans is cleared before the new list goes in, while the entry lists below are only
            // appended to.
            if (beans!=null && beans.size()>0) {
                beans.clear();
            }
            beans.addAll(list);
            count = list.size();
            for (int xVal = 0; xVal < count; xVal++) {
                // Each volume bar sits at the bar index and carries that bar's open and close with
                // its volume.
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
                    // Divides KLineUtils.sumClose over indices xVal-4 to xVal by 5, so the first
                    // point lands at x=4; the volume line uses sumVolume the same way.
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
                //20日均线 只计算vol量图均线
                if (xVal >= 19) {
                    // Only volume gets a 20-bar average here, starting at x=19.
                    Entry entryVolume = new Entry(KLineUtils.sumVolume(list, xVal - 19, xVal) / 20f, xVal);
                    ma20Volume.add(entryVolume);

                }
                //30日均线
                if (xVal >= 29) {
                    // Closes only; with fewer than 30 bars this series stays empty.
                    Entry entry = new Entry(KLineUtils.sumClose(list, xVal - 29, xVal) / 30f, xVal);
                    ma30Candle.add(entry);

                }
            }
        }
    }
}
