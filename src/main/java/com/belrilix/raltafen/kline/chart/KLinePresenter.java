/*
 * Loads chart data for a ChartView through a MinuteChartLoader and reports back with state codes 1
 * (loading), 2 (failed) and 3 (loaded). refresh must run before reload, because refresh caches the
 * view and creates the loader.
 */
package com.belrilix.raltafen.kline.chart;

public class KLinePresenter extends SoftHolder<ChartView> implements ChartRequest.ChartCallback {
    private MinuteChartLoader loader = null;
    private ChartView view;

    public KLinePresenter(ChartView chartView) {
        super(chartView);
    }

    @Override
    public void refresh() {
        view = get();
        // The loader is built once from the first view's chart class; later refreshes only update
        // its URI.
        if (loader == null) {
            loader = new MinuteChartLoader(view.getChartClass());
        }
        loader.setUri(view.getChartName());
        reload();
    }

    public void reload(){
        view.setLoadingState(1);
        loader.load(this);
    }

    @Override
    public void onFailure(Exception e) {
        view.setLoadingState(2);
    }

    @Override
    public void onSuccess(ChartEntity data) {
        view.setLoadingState(3);
        view.showContent();
        view.renderData(data);
    }
}
