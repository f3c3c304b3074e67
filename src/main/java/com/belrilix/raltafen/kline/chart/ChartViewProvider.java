/*
 * Exposes the Android View that displays a chart.
 */
package com.belrilix.raltafen.kline.chart;

import android.view.View;

public interface ChartViewProvider {
    View getChartView();
}
