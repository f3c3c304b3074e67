/*
 * Shows a K-line chart fed rows of Double values, switching between a CommonDataLoading overlay
 * and the chart container. The KLinePresenter returned by createCache reports progress through
 * setLoadingState. On success it calls showContent and then renderData, which parses the rows into
 * the data source and rebuilds the chart. reloadDelayed shows the loading state at once and resets
 * the data one second later. KLineChartBuilder fills the inherited configuration fields and then
 * calls initCharts.
 */
package com.belrilix.raltafen.kline.chart;

import android.content.Context;
import android.view.View;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.kline.bean.KLineBean;
import com.belrilix.raltafen.kline.bean.KMinuterEntity;
import com.belrilix.raltafen.widget.CommonDataLoading;

import java.util.List;

public class KLineChartView extends AbstractKLineChart implements ChartView {

    private CommonDataLoading loadingView;

    private View chartContainer;

    /**
     * rootView must be set by the superclass constructor before these lookups; a tap on the
     * loading widget retries through reload().
     */
    public KLineChartView(Context context) {
        super(context);
        loadingView = (CommonDataLoading) rootView.findViewById(R.id.kline_chart_dataloading);
        chartContainer = rootView.findViewById(R.id.chart_kline_container);
        loadingView.setOnLoadingClickListener(new CommonDataLoading.LoadingClickListener() {
            @Override
            public void onLoadingClick(View v) {
                reload();
            }
        });
    }

    @Override
    protected SoftHolder createCache() {
        return new KLinePresenter(this);
    }

    @Override
    public Class<?> getChartClass() {
        return entryClass;
    }

    @Override
    public String getChartName() {
        return symbol;
    }

    @Override
    public void setLoadingState(int loadingState) {
        if (loadingState == 1) {
            chartContainer.setVisibility(View.GONE);
            // The call is skipped when the widget is already loading, so repeated loads leave its
            // current state untouched.
            if (loadingView.getState() != CommonDataLoading.STATE_LOADING) {
                loadingView.setLoadingStuta(CommonDataLoading.STATE_LOADING);
            }
        } else if (loadingState == 2) {
            chartContainer.setVisibility(View.GONE);
            loadingView.setLoadingStuta(CommonDataLoading.STATE_FAILED);
        }
    }

    /**
     * Shows the loading overlay immediately, then calls resetData 1000 ms later through the view's
     * message queue, which runs on the UI thread.
     */
    public void reloadDelayed() {
        setLoadingState(1);
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetData();
            }
        }, 1000);

    }

    @Override
    public void showContent() {
        chartContainer.setVisibility(View.VISIBLE);
        loadingView.setLoadingStuta(CommonDataLoading.STATE_HIDDEN);
    }

    @Override
    public void renderData(ChartEntity data) {
        KMinuterEntity entity = (KMinuterEntity) data;
        if (entity != null && entity.getRetCode().equals("200")) {
            List<List<Double>> retBeans1 = entity.getRet();
            List converted = dataSource.parse(retBeans1);
            dataSource.fillEntries(converted);
            buildChartData();
        }
    }

    /**
     * Unlike KDayChartBuilder it has no setMaPeriod, so the period is always 22; visibleCount and
     * fullScreen also lack setters.
     */
    public static class KLineChartBuilder {
        private int totalCount = 50;
        private int visibleCount = 15;
        private boolean fullScreen = false;
        private int maxPoints = 100;
        private int maPeriod = 22;
        private String chartName;
        private Class<?> chartClass;
        private KLineDataSource<KLineBean, Double> dataConverter;

        public KLineChartBuilder setDataConverter(KLineDataSource<KLineBean, Double> dataConverter) {
            this.dataConverter = dataConverter;
            return this;
        }

        public KLineChartBuilder setChartName(String chartName) {
            this.chartName = chartName;
            return this;
        }

        public KLineChartBuilder setMaxPoints(int maxPoints) {
            this.maxPoints = maxPoints;
            return this;
        }

        public KLineChartBuilder setChartClass(Class<?> clazz) {
            this.chartClass = clazz;
            return this;
        }

        public KLineChartBuilder setTotalCount(int totalCount) {
            this.totalCount = totalCount;
            return this;
        }

        /**
         * Traced with defaults: chartTopOffset = 15, visibleCount = 50, scaleX = 100, period = 22,
         * detailMode = false; initCharts runs after all of them are set.
         */
        public KLineChartView build(Context context) {
            KLineChartView chartView = new KLineChartView(context);
            chartView.chartTopOffset = visibleCount;
            chartView.visibleCount = totalCount;
            chartView.entryClass = chartClass;
            chartView.symbol = chartName;
            chartView.dataSource = dataConverter;
            chartView.detailMode = fullScreen;
            chartView.scaleX = maxPoints;
            chartView.period = maPeriod;
            chartView.initCharts();
            return chartView;
        }
    }
}
