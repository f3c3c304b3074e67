package com.belrilix.raltafen.kline.view;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Would keep target charts scrolled and zoomed like the source chart; the charts neither drag nor
 * zoom by touch, so there is nothing to follow.
 */
public class ChartGestureListener implements OnChartGestureListener {

    public ChartGestureListener(Chart sourceChart, Chart[] targetCharts) {
    }
}
