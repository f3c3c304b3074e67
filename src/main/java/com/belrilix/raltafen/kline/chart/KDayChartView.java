/*
 * Shows a K-line chart fed rows of strings, switching between a CommonDataLoading overlay and the
 * chart container. The KLinePresenter created in createCache reports progress through
 * setLoadingState. On success it calls setLoadingState, then showContent, then renderData, and
 * renderData passes the rows through the data source's parse and fillEntries before rebuilding the
 * chart. Unlike KLineChartView, it also forwards failure and success to a DataCallback when one is
 * set. KDayChartBuilder copies its settings onto the inherited fields and then calls initCharts.
 */
package com.belrilix.raltafen.kline.chart;

import android.content.Context;
import android.view.View;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.kline.bean.KDayEntity;
import com.belrilix.raltafen.kline.bean.KLineBean;
import com.belrilix.raltafen.kline.api.DataCallback;
import com.belrilix.raltafen.widget.CommonDataLoading;

import java.util.List;

public class KDayChartView extends AbstractKLineChart implements ChartView {
    private CommonDataLoading loadingView;
    private View chartContainer;
    private DataCallback dataCallback;

    /**
     * Both views are looked up in rootView, so the superclass constructor must already have set
     * it; tapping the loading widget, for example after a failure, retries through reload().
     */
    public KDayChartView(Context context) {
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
            // Unlike KLineChartView, this always resets the widget to STATE_LOADING, even if it is
            // already loading.
            loadingView.setLoadingStuta(CommonDataLoading.STATE_LOADING);
        } else if (loadingState == 2) {
            chartContainer.setVisibility(View.GONE);
            loadingView.setLoadingStuta(CommonDataLoading.STATE_FAILED);
            if (dataCallback != null) dataCallback.onError();
        } else {
            if (dataCallback != null) dataCallback.onSuccess();
        }
    }

    @Override
    public void showContent() {
        chartContainer.setVisibility(View.VISIBLE);
        loadingView.setLoadingStuta(CommonDataLoading.STATE_HIDDEN);
    }

    @Override
    public void renderData(ChartEntity data) {
        KDayEntity entity = (KDayEntity) data;
        if (entity != null && entity.getRetCode().equals("200")) {
            List<List<String>> retBeans = entity.getRet();
            // parse's output goes straight into fillEntries, and buildChartData runs last so it
            // works from the newly filled entries.
            List converted = dataSource.parse(retBeans);
            dataSource.fillEntries(converted);
            buildChartData();
        }
    }

    /**
     * Collects settings and copies them onto a new view in build; visibleCount and fullScreen have
     * no setters, so they always stay 15 and false.
     */
    public static class KDayChartBuilder {
        protected KLineDataSource<KLineBean, String> dataConverter;
        private int totalCount = 50;
        private int visibleCount = 15;
        private boolean fullScreen = false;
        private int maxPoints = 100;
        /**
         * Default period here is 11, against 22 in KLineChartBuilder; build stores it in the
         * view's period field.
         */
        private int maPeriod = 11;
        private String chartName;
        private Class<?> chartClass;

        public KDayChartBuilder setMaPeriod(int period) {
            this.maPeriod = period;
            return this;
        }

        public KDayChartBuilder setDataConverter(KLineDataSource<KLineBean, String> dataConverter) {
            this.dataConverter = dataConverter;
            return this;
        }

        public KDayChartBuilder setChartName(String chartName) {
            this.chartName = chartName;
            return this;
        }

        public KDayChartBuilder setMaxPoints(int maxPoints) {
            this.maxPoints = maxPoints;
            return this;
        }

        public KDayChartBuilder setChartClass(Class<?> clazz) {
            this.chartClass = clazz;
            return this;
        }

        public KDayChartBuilder setTotalCount(int totalCount) {
            this.totalCount = totalCount;
            return this;
        }

        /**
         * Traced with defaults: chartTopOffset receives visibleCount (15), the view's visibleCount
         * receives totalCount (50), scaleX gets 100 and period 11; initCharts is called only after
         * every field has been assigned.
         */
        public KDayChartView build(Context context) {
            KDayChartView chartView = new KDayChartView(context);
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
