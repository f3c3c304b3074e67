/*
 * Parses rows of strings into KLineBeans one-to-one and builds chart series from them. parse takes
 * the date from field 0 as is, open, close, high and low from fields 1–4 in that order, and volume
 * from field 7, and records maxVolume, the raw volume text and row-indexed time labels.
 * fillEntries replaces beans with the list and appends volume bars, candles and moving averages at
 * x equal to the row index.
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
 * K线解析 字符串数据
 */
public class StringKLineParser extends KLineDataSource<KLineBean, String> {

    /**
     * The field order differs from the Double parsers: close sits in field 2, high and low in 3
     * and 4. Any non-numeric field makes Float.parseFloat throw NumberFormatException and ends the
     * parse.
     */
    @Override public List<KLineBean> parse(List<List<String>> result) {
        List<KLineBean> list = new ArrayList<>();
        if (result != null && result.size() > 0) {
            int size = result.size();
            for (int i = 0; i < size; i++) {
                KLineBean bean = new KLineBean();
                list.add(bean);

                bean.date = result.get(i).get(0);
                bean.open = Float.parseFloat(result.get(i).get(1));
                bean.close =  Float.parseFloat(result.get(i).get(2));
                bean.high = Float.parseFloat(result.get(i).get(3));
                bean.low = Float.parseFloat(result.get(i).get(4));

               bean.vol = Float.parseFloat(result.get(i).get(7));



                maxVolume = Math.max(bean.vol, maxVolume);
                // The volume text is the unparsed field 7, so it keeps the source's formatting.
                volumeTexts.add(result.get(i).get(7));
                // Labels are keyed by the row index, matching the entry x values.
                timeLabels.put(i, result.get(i).get(0));

            }
        }
        return list;
    }

    @Override public void fillEntries(List<KLineBean> list) {
        if (list != null || list.size() > 0) {
            // Clearing beans first means a repeat call replaces the stored bars, while the entry
            // lists below keep growing.
            if (beans!=null && beans.size()>0) {
                beans.clear();
            }
            beans.addAll(list);
            count = list.size();
            for (int xVal = 0; xVal < count; xVal++) {
                BarEntry barEntry = new BarEntry(list.get(xVal).vol, xVal);
                barEntry.setClose(list.get(xVal).close);
                barEntry.setOpen(list.get(xVal).open);
                volumeEntries.add(barEntry);

                dates.add(list.get(xVal).date);

                candleEntries.add(
                        new CandleEntry(xVal, list.get(xVal).high, list.get(xVal).low, list.get(xVal).open,
                                list.get(xVal).close));

                //5日均线
                if (xVal >= 4) {
                    // Averages divide the KLineUtils sums over xVal-4 to xVal by 5; the volume
                    // average uses the same window.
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
                    // Volume alone gets a 20-bar average, starting at x=19.
                    Entry entryVolume = new Entry(KLineUtils.sumVolume(list, xVal - 19, xVal) / 20f, xVal);
                    ma20Volume.add(entryVolume);

                }
                //30日均线
                if (xVal >= 29) {
                    // With fewer than 30 rows this close average stays empty.
                    Entry entry = new Entry(KLineUtils.sumClose(list, xVal - 29, xVal) / 30f, xVal);
                    ma30Candle.add(entry);

                }
            }
        }
    }
}
