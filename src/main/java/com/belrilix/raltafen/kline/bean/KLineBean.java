/*
 * Public mutable record of one bar: a date label, four price floats and a volume, usable as a
 * chart entity.
 */
package com.belrilix.raltafen.kline.bean;

import com.belrilix.raltafen.kline.chart.ChartEntity;

public class KLineBean implements ChartEntity{
    public String date;
    public float open;
    public float high;
    public float low;
    public float close;
    public float vol;
}
