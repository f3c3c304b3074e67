/*
 * Shows a minute-series chart, switching between a CommonDataLoading overlay and the chart
 * container. The KLinePresenter from createController reports states through setLoadingState. On
 * success it calls showContent and then renderData, which refills the model from the entity's rows
 * and redraws through updateData. Setting a new name through setChartName triggers refresh at
 * once. MinuteChartBuilder assigns the name, class and data source before calling initialize.
 */
package com.belrilix.raltafen.kline.chart;

import android.content.Context;
import android.view.View;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.kline.bean.MinuterEntity;
import com.belrilix.raltafen.kline.bean.MinutesBean;
import com.belrilix.raltafen.widget.CommonDataLoading;

public class MinuteChartView extends SingleMinuteChartBase implements ChartView {

    private CommonDataLoading loadingView;

    private View chartContainer;

    /**
     * rootView must be set by the superclass constructor; tapping the loading widget retries
     * through refresh().
     */
    public MinuteChartView(Context context) {
        super(context);
        loadingView = (CommonDataLoading) rootView.findViewById(R.id.single_chart_dataloading);
        chartContainer = rootView.findViewById(R.id.single_chart_container);
        loadingView.setOnLoadingClickListener(new CommonDataLoading.LoadingClickListener() {
            @Override
            public void onLoadingClick(View v) {
                refresh();
            }
        });
    }

    @Override
    protected SoftHolder createController() {
        return new KLinePresenter(this);
    }

    @Override
    public Class<?> getChartClass() {
        return modelClass;
    }

    @Override
    public void setLoadingState(int loadingState) {
        if (loadingState == 1) {
            chartContainer.setVisibility(View.GONE);
            loadingView.setLoadingStuta(CommonDataLoading.STATE_LOADING);
        } else {
            chartContainer.setVisibility(View.GONE);
            loadingView.setLoadingStuta(CommonDataLoading.STATE_FAILED);
        }
    }

    @Override
    public void showContent() {
        chartContainer.setVisibility(View.VISIBLE);
        loadingView.setLoadingStuta(CommonDataLoading.STATE_HIDDEN);
    }

    @Override
    public String getChartName() {
        return chartKind;
    }

    /**
     * chartKind is stored before refresh because getChartName returns it, so the refresh sees the
     * new name.
     */
    public void setChartName(String chartName) {
        this.chartKind = chartName;
        refresh();
    }

    @Override
    public void renderData(ChartEntity data) {
        MinuterEntity entity = (MinuterEntity) data;
        if (entity != null && entity.getRet() != null && entity.getRet().getData() != null && entity.getRet().getData().size() > 0) {
            model.setTitle("" + entity.getRet().getLastClosePrice());
            if(model.items.size() > 0){
                model.items.clear();
            }
            model.load(entity.getRet().getData());
            updateData();
        } else {
            setLoadingState(2);
        }
    }

    /**
     * Only the name, class and data source can be set; build assigns them and calls initialize
     * last.
     */
    public static class MinuteChartBuilder {
        private String chartName;
        private Class<?> chartClass;
        private ChartDataSource<MinutesBean, String> dataConverter;

        public MinuteChartBuilder setDataConverter(ChartDataSource<MinutesBean, String> dataConverter) {
            this.dataConverter = dataConverter;
            return this;
        }

        public MinuteChartBuilder setChartName(String chartName) {
            this.chartName = chartName;
            return this;
        }

        public MinuteChartBuilder setChartClass(Class<?> clazz) {
            this.chartClass = clazz;
            return this;
        }

        public MinuteChartView build(Context context) {
            MinuteChartView chartView = new MinuteChartView(context);
            chartView.chartKind = chartName;
            chartView.modelClass = chartClass;
            chartView.model = dataConverter;
            chartView.initialize();
            return chartView;
        }
    }
}
