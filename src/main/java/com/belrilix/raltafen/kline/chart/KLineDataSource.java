/*
 * Holds the parsed beans and every index-aligned list the chart reads: candle and volume entries,
 * date strings, moving-average entries and text columns. A subclass turns raw rows into beans with
 * parse and fills the lists with fillEntries. The fields are public and are read directly by
 * AbstractKLineChart. clear empties all of them so the source can be refilled.
 */
package com.belrilix.raltafen.kline.chart;

import android.util.SparseArray;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.belrilix.raltafen.kline.bean.KLineBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据源
 *
 * @param <T> chart 类型
 * @param <S> 原始数据类型
 */
public abstract class KLineDataSource<T extends ChartEntity, S> {

    /**
     * Set by fillEntries to the bean count; the chart scrolls to count - 1.
     */
    public int         count     = 0;  //数据条数
    /**
     * Running maximum filled during parsing; buildChartData derives the volume axis unit from it.
     */
    public float       maxVolume = 0;

    /** 原始类型结果集（Bean型）*/
    public List<KLineBean>  beans        = new ArrayList<>();
    /** 日期横坐标*/
    public List<String>     dates        = new ArrayList<>();
    /** 时间标签 */
    public SparseArray<String> timeLabels   = new SparseArray<>();
    /** 成交量柱*/
    public ArrayList<BarEntry> volumeEntries = new ArrayList<>();
    /** 5周期均线 - 成交量 */
    public ArrayList<Entry>    ma5Volume    = new ArrayList<>();
    /** 10周期均线 - 成交量 */
    public ArrayList<Entry>    ma10Volume   = new ArrayList<>();
    /** 20周期均线 - 成交量 */
    public ArrayList<Entry>    ma20Volume   = new ArrayList<>();

    /** 5周期均线 - K线 */
    public ArrayList<Entry> ma5Candle  = new ArrayList<>();
    public ArrayList<Entry> ma10Candle = new ArrayList<>();
    public ArrayList<Entry> ma30Candle = new ArrayList<>();

    /** K线内容Entry */
    public ArrayList<CandleEntry> candleEntries = new ArrayList<>();

    //详情页
    public ArrayList<String> priceTexts  = new ArrayList<>();
    public ArrayList<String> closeTexts  = new ArrayList<>();
    public ArrayList<String> maTexts     = new ArrayList<>();
    public ArrayList<String> amountTexts = new ArrayList<>();
    public ArrayList<String> volumeTexts = new ArrayList<>();

    public String selectedTime = null;


    /**
     * 解析原始结果
     *
     * @param response 原始数据
     */
    public abstract List<T> parse(List<List<S>> response);

    /**
     * Implementations append to the lists, so clear must run before a second fill or the entries
     * accumulate.
     */
    public abstract void fillEntries(List<T> result);

    /**
     * Resets every field, including count, maxVolume and selectedTime, so nothing survives into
     * the next load.
     */
    public void clear() {
        selectedTime = null;
        count = 0;
        maxVolume = 0;
        beans.clear();
        closeTexts.clear();
        dates.clear();
        maTexts.clear();
        volumeTexts.clear();

        ma5Volume.clear();
        ma5Candle.clear();

        ma10Volume.clear();
        ma10Candle.clear();

        ma20Volume.clear();
        ma30Candle.clear();

        candleEntries.clear();
        volumeEntries.clear();
        timeLabels.clear();
        amountTexts.clear();
        priceTexts.clear();
    }
}
