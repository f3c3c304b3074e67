/*
 * Shows either a five-day series or a minute series, chosen by the period string, with a
 * CommonDataLoading overlay in front of the chart container. The KLinePresenter from
 * createController reports states and then calls showContent and renderData. renderData casts the
 * entity to the matching type, reloads the model and always ends with updateChart.
 * MultiDayChartBuilder maps chartType onto period, so the type chosen at build time decides how
 * every response is parsed.
 */
package com.belrilix.raltafen.kline.chart;

import android.content.Context;
import android.view.View;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.kline.bean.FiveDayEntity;
import com.belrilix.raltafen.kline.bean.MinuterEntity;
import com.belrilix.raltafen.kline.bean.MinutesBean;
import com.belrilix.raltafen.widget.CommonDataLoading;

import java.util.ArrayList;
import java.util.List;

public class MultiDayChartView extends MinuteChartBase implements ChartView {

    private CommonDataLoading loadingView;

    private View chartContainer;

    /**
     * rootView must be set by the superclass constructor; a tap on the loading widget retries
     * through refresh().
     */
    public MultiDayChartView(Context context) {
        super(context);
        loadingView = (CommonDataLoading) rootView.findViewById(R.id.new_chart_dataloading);
        chartContainer = rootView.findViewById(R.id.chart_container);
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
        } else if (loadingState == 2) {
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
        return chartName;
    }

    @Override
    public void renderData(ChartEntity data) {
        if (period.equals("five_day")) {
            renderFiveDay((FiveDayEntity) data);
        } else {
            renderMinute((MinuterEntity) data);
        }
        updateChart();
    }

    /**
     * Concatenates each day's data rows, in order, into one list; e.g. days with 3 and 4 rows give
     * 7 rows. Unlike renderMinute it sets no title, and a null or empty ret leaves the model
     * unchanged.
     */
    public void renderFiveDay(FiveDayEntity data) {
        FiveDayEntity entity = data;
        if (entity != null && entity.getRet() != null && entity.getRet().size() > 0) {
            List<FiveDayEntity.RetBean> retBeens = entity.getRet();
            int size = retBeens.size();
            List<List<String>> retData = new ArrayList<>();
            List<List<String>> list;
            for (int i = 0; i < size; i++) {
                list = retBeens.get(i).getData();
                retData.addAll(list);
            }

            if(model.items.size() > 0){
                model.items.clear();
            }
            model.load(retData);
        }
    }

    public void renderMinute(MinuterEntity data) {
        MinuterEntity entity = data;
        // Empty responses leave the model as it is and, unlike in MinuteChartView, set no failed
        // state.
        if (entity != null && entity.getRet() != null && entity.getRet().getData() != null && entity.getRet().getData().size() > 0) {
            model.setTitle("" + entity.getRet().getLastClosePrice());
            // As in renderFiveDay, items are cleared first.
            if(model.items.size() > 0){
                model.items.clear();
            }
            model.load(entity.getRet().getData());
        }
    }

    /**
     * chartType becomes the view's period, which renderData compares with "five_day"; it has no
     * default, so it must be set before data arrives.
     */
    public static class MultiDayChartBuilder {
        private String chartName;
        private String chartType;
        private Class<?> chartClass;
        private ChartDataSource<MinutesBean, String> dataConverter;

        public MultiDayChartBuilder setDataConverter(ChartDataSource<MinutesBean, String> dataConverter) {
            this.dataConverter = dataConverter;
            return this;
        }

        public MultiDayChartBuilder setChartType(String chartType) {
            this.chartType = chartType;
            return this;
        }

        public MultiDayChartBuilder setChartName(String chartName) {
            this.chartName = chartName;
            return this;
        }

        public MultiDayChartBuilder setChartClass(Class<?> clazz) {
            this.chartClass = clazz;
            return this;
        }

        /**
         * initCharts is called only after the name, class, period and data source have been
         * assigned.
         */
        public MultiDayChartView build(Context context) {
            MultiDayChartView chartView = new MultiDayChartView(context);
            chartView.chartName = chartName;
            chartView.modelClass = chartClass;
            chartView.period = chartType;
            chartView.model = dataConverter;
            chartView.initCharts();
            return chartView;
        }
    }
}
