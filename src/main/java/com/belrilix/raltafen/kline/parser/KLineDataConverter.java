/*
 * Turns raw numeric rows into chart-ready data. parse skips the first two rows and merges each
 * following run of three rows into one KLineBean. Open comes from the first row of a group and
 * close from the third, high and low are the extremes, and volume is the sum. fillEntries copies
 * the beans and builds the index-aligned candle, volume and moving-average lists that
 * AbstractKLineChart plots.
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
 * K线图表数据源
 */
public class KLineDataConverter extends KLineDataSource<KLineBean, Double> {

    /**
     * 数据解析
     *
     * @param response 原始数据
     * @return 解析后的bean集合
     */
    @Override
    public List<KLineBean> parse(List<List<Double>> response) {
        List<KLineBean> data = new ArrayList<KLineBean>();
        // A null or empty response gives an empty list and leaves maxVolume and the text lists
        // untouched.
        if (response == null || response.size() <= 0) return data;
        int size = response.size();

        double high     = 0;
        double low      = 0;
        float  volume   = 0;
        float  open     = 0;
        int    headSkip = 0;
        int    skip     = 0;
        // headSkip stays 0 until skip reaches 2, which discards rows 0 and 1. From row 2 on, skip
        // counts 1 to 3 inside each group, so rows 2-4 form the first group.
        for (int i       = 0; i < size; i++) {
            skip++;
            // 跳过开头的两条数据
            if (headSkip == 0) {
                if (skip == 2) {
                    headSkip = 1;
                    skip = 0;
                }
                continue;
            }

            //处理成交量
            volume += response.get(i).get(4).floatValue();

            // 处理开盘价、最高价、最低价
            if (skip == 1) {
                // The first row of a group seeds open, high and low; the next two rows only widen
                // high and low.
                open = response.get(i).get(0).floatValue();
                high = response.get(i).get(1);
                low = response.get(i).get(2);
            } else {
                high = Math.max(response.get(i).get(1), high);
                low = Math.min(response.get(i).get(2), low);
            }

            // A group is emitted only if another row follows, because the date is read from row i
            // + 1. With 8 rows, rows 2-4 are emitted with the date from row 5, and rows 5-7 are
            // dropped because row 7 is the last.
            if (skip == 3 && size - 1 - i >= 1) {//每三条数据合并为一条
                KLineBean kLine = new KLineBean();
                data.add(kLine);
                kLine.date = KLineUtils.padCode(String.valueOf(response.get(i + 1).get(6)) + "");
                kLine.open = open;
                kLine.close = response.get(i).get(3).floatValue();
                kLine.high = (float) high;
                kLine.low = (float) low;
                kLine.vol = volume;
                // Resetting skip to 0 makes the next row count as skip 1 and start a new group.
                low = high = volume = 0;
                open = skip = 0;

                maxVolume = Math.max(kLine.vol, maxVolume);

                // Keyed by the bean's index in data.
                timeLabels.put(data.size() - 1, kLine.date);
                // One text per emitted bean, in bean order, so showEntryDetail can index it like
                // candleEntries.
                volumeTexts.add(String.valueOf(kLine.vol));
            }
        }
        return data;
    }

    /**
     * 填充数据
     *
     * @param data bean 集合
     */
    @Override
    public void fillEntries(List<KLineBean> data) {
        // Null or empty input leaves all lists as they were.
        if (data != null && data.size() > 0) {

            // Only beans is replaced here; the other lists are appended to, so they rely on clear
            // having run first.
            if (beans != null && beans.size() > 0) {
                beans.clear();
            }
            beans.addAll(data);

            count = data.size();
            for (int i = 0; i < count; i++) {
                // Each volume bar also carries its bean's open and close.
                BarEntry volumeEntry = new BarEntry(data.get(i).vol, i);
                volumeEntry.setClose(data.get(i).close);
                volumeEntry.setOpen(data.get(i).open);
                volumeEntries.add(volumeEntry);

                dates.add(data.get(i).date + "");
                candleEntries.add(new CandleEntry(i, data.get(i).high, data.get(i).low, data.get(i).open, data.get(i).close));
                // A window's bounds are i-4 and i for MA5, and the sum is divided by 5, so the MA5
                // entries start at X index 4, MA10 at 9, MA20 at 19 and MA30 at 29. Fewer than 5
                // beans yield no average entries.
                if (i >= 4) {
                    ma5Candle.add(new Entry(KLineUtils.sumClose(data, i - 4, i) / 5f, i));
                    ma5Volume.add(new Entry(KLineUtils.sumVolume(data, i - 4, i) / 5f, i));
                }
                if (i >= 9) {
                    ma10Candle.add(new Entry(KLineUtils.sumClose(data, i - 9, i) / 10f, i));
                    ma10Volume.add(new Entry(KLineUtils.sumVolume(data, i - 9, i) / 10f, i));
                }
                if (i >= 19) {
                    ma20Volume.add(new Entry(KLineUtils.sumVolume(data, i - 19, i) / 20f, i));
                }
                if (i >= 29) {
                    ma30Candle.add(new Entry(KLineUtils.sumClose(data, i - 29, i) / 30f, i));
                }
            }
        }
    }
}
