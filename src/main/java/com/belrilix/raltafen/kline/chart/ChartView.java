/*
 * Contract a presenter uses to read a chart's source and push loading state and data into it.
 */
package com.belrilix.raltafen.kline.chart;

public interface ChartView {

    void setLoadingState(int loadingState);

    Class<?> getChartClass();

    String getChartName();

    void renderData(ChartEntity data);

    void showContent();
}
