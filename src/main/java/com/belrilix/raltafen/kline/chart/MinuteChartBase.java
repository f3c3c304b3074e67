/*
 * Builds a two-pane intraday view: a price line chart with a percent-change right axis, stacked
 * over a volume bar chart, both inflated once in the constructor. A subclass supplies the
 * SoftHolder through `createController`. `initCharts` must run first: it configures both charts,
 * wires the listeners and defaults the model to `MinutesDataConverter`, then asks the controller
 * to refresh. `updateChart` rebuilds both datasets from `model.items`, sizing the axes from the
 * model's summary fields and choosing labels and slot count by `period`. Selecting or touching
 * either chart mirrors the highlight on the other and swaps the Activity's detail tabs for a hint
 * panel.
 */
package com.belrilix.raltafen.kline.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.kline.VolumeAxisFormatter;
import com.belrilix.raltafen.kline.bean.MinutesBean;
import com.belrilix.raltafen.kline.parser.MinutesDataConverter;
import com.belrilix.raltafen.kline.view.ChartXAxis;
import com.belrilix.raltafen.kline.view.ChartYAxis;
import com.belrilix.raltafen.kline.view.MyBarChart;
import com.belrilix.raltafen.kline.view.MyLeftMarkerView;
import com.belrilix.raltafen.kline.view.MyNewLineChart;
import com.belrilix.raltafen.kline.view.MyRightMarkerView;
import com.belrilix.raltafen.kline.view.MyTopMarkerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class MinuteChartBase implements ChartViewProvider{
    /**
     * Created in the constructor through `createController`, so a subclass's override runs before
     * that subclass's own field initializers and constructor body.
     */
    private SoftHolder controller;
    protected View rootView;
    private MyNewLineChart priceChart;
    private MyBarChart volumeChart;
    protected Context context;
    protected String chartName;
    private ChartXAxis priceXAxis;
    private ChartYAxis priceYAxis;
    private ChartXAxis volumeXAxis;
    private ChartYAxis volumeYAxis;
    private ChartYAxis priceRightAxis;
    private ChartYAxis volumeRightAxis;
    private TabLayout detailTabs;
    private LinearLayout detailContainer;
    protected boolean detailEnabled = true;
    protected Class<?> modelClass;
    /**
     * Stays null until a subclass assigns it or `initCharts` substitutes a `MinutesDataConverter`;
     * `clearCharts`, `showHint` and `updateChart` all dereference it without a check.
     */
    protected ChartDataSource<MinutesBean,String> model;

    public MinuteChartBase(Context context) {
        this.context = context;
        // Inflated without a parent, so match-parent layout params are set by hand for whatever
        // container later takes the view from `getChartView`.
        rootView = LayoutInflater.from(context).inflate(R.layout.chart_minutes_bar, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        controller = createController();
    }

    public void initCharts() {
        // Both charts must be bound from the layout before `setListeners`, which dereferences
        // them.
        setupPriceChart();
        setupVolumeChart();
        setListeners();
        // Only fills in a default; a model a subclass assigned earlier is kept.
        if (model == null)
            model = new MinutesDataConverter();
        controller.refresh();
    }

    public void refresh(){
        controller.refresh();
    }

    public void clearCharts() {
        // Drawn values are cleared only when both charts exist and there were items. The model is
        // emptied and the controller refreshed in every case, so the model must already be set.
        if (priceChart != null && volumeChart != null && model.items.size() > 0) {
            priceChart.clearValues();
            volumeChart.clearValues();
        }
        model.clearItems();
        controller.refresh();
    }

    /**
     * Any value other than "one_minuter" makes `createXValues` and `bindAxisLabels` use the day
     * slot count and day labels.
     */
    public String period = "one_minuter";

    public void setupPriceChart() {

        priceChart = (MyNewLineChart) rootView.findViewById(R.id.new_line_chart);
        priceChart.setScaleEnabled(false);
        priceChart.setDrawBorders(true);
        priceChart.setBorderWidth(1.0f);
        priceChart.setBorderColor(context.getResources().getColor(android.R.color.darker_gray));
        priceChart.setDescription("");
        priceChart.getLegend().setEnabled(false);
        priceXAxis = (ChartXAxis) priceChart.getXAxis();
        priceXAxis.setDrawLabels(true);
        priceXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        priceYAxis = (ChartYAxis) priceChart.getAxisLeft();
        priceYAxis.setLabelCount(5, true);
        priceYAxis.setDrawLabels(true);
        priceYAxis.setDrawGridLines(false);
        priceYAxis.setDrawAxisLine(false);
        priceYAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        priceYAxis.setTextColor(context.getResources().getColor(R.color.common_text_color));

        priceRightAxis = (ChartYAxis) priceChart.getAxisRight();
        priceRightAxis.setLabelCount(2, true);
        priceRightAxis.setDrawLabels(true);
        priceRightAxis.setDrawGridLines(false);
        priceRightAxis.setDrawAxisLine(false);
        priceRightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // DecimalFormat's percent pattern multiplies by 100, so an axis value of 0.0123 is
        // labelled 1.23%.
        priceRightAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                DecimalFormat df = new DecimalFormat("#0.00%");
                return df.format(value);
            }
        });
        priceRightAxis.setStartAtZero(false);
        priceRightAxis.setDrawGridLines(false);
        priceRightAxis.setDrawAxisLine(false);
        priceXAxis.setGridColor(context.getResources().getColor(R.color.common_text_color4));
        priceXAxis.setAxisLineColor(context.getResources().getColor(R.color.minute_grayLine));
        priceXAxis.setTextColor(context.getResources().getColor(R.color.common_text_color));
        priceYAxis.setGridColor(context.getResources().getColor(R.color.minute_grayLine));
        priceYAxis.setTextColor(context.getResources().getColor(R.color.minute_zhoutv));
        priceRightAxis.setAxisLineColor(context.getResources().getColor(R.color.minute_grayLine));
        priceRightAxis.setTextColor(context.getResources().getColor(R.color.minute_zhoutv));
        // Prices are always shown with two decimals, so 12.3 reads 12.30.
        priceYAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {

                DecimalFormat df = new DecimalFormat("#0.00");
                return df.format(value);
            }
        });
    }

    public void setupVolumeChart() {
        volumeChart = (MyBarChart) rootView.findViewById(R.id.new_bar_chart);
        volumeChart.setScaleEnabled(false);
        volumeChart.setDrawBorders(true);
        volumeChart.setBorderWidth(1.0f);
        volumeChart.setBorderColor(context.getResources().getColor(android.R.color.darker_gray));
        volumeChart.setDescription("");
        volumeChart.getLegend().setEnabled(false);
        volumeXAxis = (ChartXAxis) volumeChart.getXAxis();
        // The volume pane draws no x labels, but `bindAxisLabels` still gives it the same label
        // array as the price chart.
        volumeXAxis.setDrawLabels(false);
        volumeXAxis.setDrawGridLines(true);
        volumeXAxis.setDrawAxisLine(false);
        volumeXAxis.setGridColor(context.getResources().getColor(R.color.common_text_color4));
        volumeYAxis = (ChartYAxis) volumeChart.getAxisLeft();
        // Bars grow from zero; the top of this axis is set on each update from `model.maxVolume`.
        volumeYAxis.setAxisMinValue(0);
        volumeYAxis.setDrawGridLines(false);
        volumeYAxis.setDrawAxisLine(false);
        volumeYAxis.setTextColor(context.getResources().getColor(R.color.common_text_color));
        volumeYAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        volumeRightAxis = (ChartYAxis) volumeChart.getAxisRight();
        volumeRightAxis.setDrawLabels(false);
        volumeRightAxis.setDrawGridLines(false);
        volumeRightAxis.setDrawAxisLine(false);
    }

    public void showDetailTabs() {
        // Returns at once when detail views are disabled. The tab and container views are looked
        // up lazily on first use.
        if (!detailEnabled) return;
        if (detailTabs == null)
            bindDetailViews();
        detailTabs.setVisibility(View.VISIBLE);
        detailContainer.setVisibility(View.GONE);
    }

    public void bindDetailViews() {
        // Requires `context` to be an Activity whose current layout holds both ids; the casts fail
        // otherwise.
        detailTabs = (TabLayout) ((Activity) context).findViewById(R.id.common_detail_tab);
        detailContainer = (LinearLayout) ((Activity) context).findViewById(R.id.common_detail_hine_container2);
    }

    /**
     * `index` is a chart x index and must be a valid position in `model.items`, since `List.get`
     * throws otherwise. Each call looks up the four hint TextViews again and writes the bean's
     * fields as plain strings.
     */
    public void showHint(int index) {
        if (!detailEnabled) return;
        MinutesBean hint = model.items.get(index);
        if (hint != null) {
            if (detailTabs == null)
                bindDetailViews();

            detailTabs.setVisibility(View.GONE);
            detailContainer.setVisibility(View.VISIBLE);

            TextView price = (TextView) ((Activity) context).findViewById(R.id.chart_hint_price);
            TextView junjia = (TextView) ((Activity) context).findViewById(R.id.chart_hint_jun);
            TextView zdf = (TextView) ((Activity) context).findViewById(R.id.chart_hint_zdf);
            TextView vol = (TextView) ((Activity) context).findViewById(R.id.chart_hint_vol1);
            price.setText("" + hint.cjprice);
            junjia.setText("" + hint.avprice);
            zdf.setText("" + hint.pers);
            vol.setText("" + hint.tatals);
        }
    }

    public void setListeners() {
        // A selection in either chart highlights the same x index (data set 0) in the other chart
        // and shows that item's hint; losing the selection clears both charts and restores the
        // tabs.
        priceChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                volumeChart.setHighlightValue(new Highlight(h.getXIndex(), 0));
                showHint(h.getXIndex());
            }

            @Override
            public void onNothingSelected() {
                showDetailTabs();
                volumeChart.setHighlightValue(null);
                priceChart.setHighlightValue(null);
            }
        });
        volumeChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                priceChart.setHighlightValue(new Highlight(h.getXIndex(), 0));
                showHint(h.getXIndex());
            }

            @Override
            public void onNothingSelected() {
                showDetailTabs();
                volumeChart.setHighlightValue(null);
                priceChart.setHighlightValue(null);
            }
        });
        // Lifting the finger ends the highlight in both charts and brings the tabs back, so a hint
        // shows only while touching. Returning false leaves the gesture to the chart's own
        // handling, which still produces the selection callbacks.
        priceChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDetailTabs();
                    volumeChart.setHighlightValue(null);
                    priceChart.setHighlightValue(null);
                }
                return false;
            }
        });
        volumeChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDetailTabs();
                    priceChart.setHighlightValue(null);
                    volumeChart.setHighlightValue(null);
                }
                return false;
            }
        });
    }

    public void updateChart() {
        // Labels and axis ranges are set before the new data is attached; offsets are aligned
        // after `setData` and just before both charts redraw.
        bindAxisLabels();
        // The percent axis is symmetric around zero: a `maxChange` of 0.05 gives a range of -5.00%
        // to 5.00%.
        float limit = model.maxChange;
        priceRightAxis.setAxisMinValue(-limit);
        priceRightAxis.setAxisMaxValue(limit);
        // A 0.01 margin keeps the extreme prices off the edges: a min of 10.00 and a max of 10.50
        // give an axis from 9.99 to 10.51.
        priceYAxis.setAxisMinValue(model.minPrice - 0.01f);
        priceYAxis.setAxisMaxValue(model.maxPrice + 0.01f);

        // The unit string from KLineUtils also gives a power of ten for the label formatter; a
        // multiplier of 4, for example, passes 10000.
        String volUnit = KLineUtils.volumeUnit(model.maxVolume);
        int multiplier = KLineUtils.unitMultiplier(volUnit);
        volumeYAxis.setValueFormatter(new VolumeAxisFormatter((int)Math.pow(10,multiplier)));
        volumeYAxis.setUnit(volUnit);
        volumeYAxis.setDrawLabels(true);
        volumeYAxis.setLabelCount(2, false);
        volumeYAxis.setTextColor(context.getResources().getColor(R.color.common_text_color));
        volumeYAxis.setShowOnlyMinMax(true);
        volumeYAxis.setAxisMaxValue(model.maxVolume);

        // Dashed line at 0 on the percent axis, marking the level of no change.
        LimitLine line = new LimitLine(0f);
        line.setLineWidth(1f);
        line.setLineColor(context.getResources().getColor(android.R.color.darker_gray));
        line.enableDashedLine(10f, 10f, 0f);
        line.setLineWidth(1.0f);
        priceRightAxis.addLimitLine(line);
        priceRightAxis.setBaseline(0f);

        ArrayList<Entry> closeY = new ArrayList<Entry>();
        ArrayList<Entry> avY = new ArrayList<Entry>();
        ArrayList<Entry> total = new ArrayList<Entry>();

        ArrayList<BarEntry> volY = new ArrayList<BarEntry>();
        ArrayList<BarEntry> amountY = new ArrayList<BarEntry>();


        List<MinutesBean> items = model.items;
        // Each item's list position becomes its x index, so item i lands in slot i of the
        // fixed-size x range for both the lines and the bars.
        for (int i = 0; i < items.size(); i++) {
            MinutesBean dayInfo = items.get(i);
            closeY.add(new Entry(dayInfo.cjprice, i));
            avY.add(new Entry(dayInfo.avprice, i));
            volY.add(new BarEntry(dayInfo.cjnum, i));
        }
        LineDataSet setClose = new LineDataSet(closeY, "成交价");
        LineDataSet setAvgClose = new LineDataSet(avY, "价均");
        setClose.setDrawValues(false);
        setAvgClose.setDrawValues(false);
        BarDataSet setVol = new BarDataSet(volY, "成交量");

        setClose.setCircleRadius(0f);
        setAvgClose.setCircleRadius(0f);
        setClose.setColor(context.getResources().getColor(android.R.color.holo_blue_dark));
        setAvgClose.setColor(context.getResources().getColor(R.color.minute_yellow));
        setClose.setHighLightColor(Color.BLACK);
        // Only the price line and the volume bars respond to highlighting; the average line
        // ignores selection.
        setAvgClose.setHighlightEnabled(false);
        setClose.setDrawFilled(true);

        setVol.setBarSpacePercent(50f);
        setVol.setHighLightColor(Color.BLACK);
        setVol.setHighLightAlpha(255);
        setVol.setDrawValues(false);
        setVol.setHighlightEnabled(true);
        setVol.setColor(Color.BLACK);
        // The list passed just below replaces this array, leaving red then green as the bar
        // colors.
        setVol.setColors(new int[] { Color.RED, Color.GREEN });
        List<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.RED);
        colors.add(Color.GREEN);
        setVol.setColors(colors);
        setClose.setAxisDependency(YAxis.AxisDependency.LEFT);

        ArrayList<ILineDataSet> sets = new ArrayList<>();
        sets.add(setClose);
        sets.add(setAvgClose);
        // `createXValues` is called once per chart. Both arrays have the same length, so the two
        // charts share one x range. The entries are null; visible text comes from the labels bound
        // to the axes.
        LineData lineData = new LineData(createXValues(), sets);
        priceChart.setData(lineData);
        BarData barData = new BarData(createXValues(), setVol);
        volumeChart.setData(barData);
        // Markers are built anew on every update and given the current item list.
        setMarkers(model.items);
        alignOffsets();
        priceChart.invalidate();
        volumeChart.invalidate();
    }

    /**
     * Returns an all-null array whose length fixes the number of x slots: 1262 for "one_minuter",
     * 6305 for any other period.
     */
    public String[] createXValues() {
        if (period.equals("one_minuter"))
            return new String[1262];
        else
            return new String[6305];
    }

    public void bindAxisLabels() {
        // Both charts get the same SparseArray. With the base data source, either lookup yields
        // null unless the model overrides it.
        SparseArray<String> labels;
        if (period.equals("one_minuter"))
            labels = model.getMinuteLabels();
        else
            labels = model.getDayLabels();
        priceXAxis.setLabels(labels);
        volumeXAxis.setLabels(labels);
    }


    // 使分时图与成交量图的左右偏移保持一致
    private void alignOffsets() {
        // Both charts end up with the larger left offset and the larger right offset of the pair.
        // Example: price left 40px and volume left 60px; the 20px gap is converted to dp and added
        // to the price chart, and the volume chart is pinned at 60px. When the volume offset is
        // smaller, the price chart is unchanged and the volume chart takes the price chart's
        // offset.
        float leftOffset = priceChart.getViewPortHandler().offsetLeft();
        float barOffset = volumeChart.getViewPortHandler().offsetLeft();
        float rightOffset = priceChart.getViewPortHandler().offsetRight();
        float barRightOffset = volumeChart.getViewPortHandler().offsetRight();
        float bottomOffset = volumeChart.getViewPortHandler().offsetBottom();
        if (!(barOffset < leftOffset)) {
            float xSpace = barOffset - leftOffset;
            float extraLeftOffset = Utils.convertPixelsToDp(xSpace);
            priceChart.setExtraLeftOffset(extraLeftOffset);
            leftOffset = barOffset;
        }

        if (!(barRightOffset < rightOffset)) {
            float rightSpace = barRightOffset - rightOffset;
            priceChart.setExtraRightOffset(Utils.convertPixelsToDp(rightSpace));
            rightOffset = barRightOffset;
        }
        // Explicit viewport offsets fix the volume chart's left, top (5px) and right edges while
        // keeping its own bottom offset.
        volumeChart.setViewPortOffsets(leftOffset, 5, rightOffset,
                bottomOffset);
    }

    /**
     * 给K线设置Marker的
     *
     * @param lists
     */
    private void setMarkers(List<MinutesBean> lists) {
        // Three new marker views per call; the volume chart reuses the same left marker instance
        // as the price chart.
        MyLeftMarkerView leftMarkerView = new MyLeftMarkerView(context, R.layout.kline_mymarker_view);
        MyRightMarkerView rightMarkerView = new MyRightMarkerView(context, R.layout.kline_mymarker_view);
        MyTopMarkerView topMarkerView = new MyTopMarkerView(context, R.layout.kline_mymarker_view);
        priceChart.bindData(leftMarkerView, rightMarkerView, topMarkerView, lists);
        volumeChart.bindData(leftMarkerView, lists);
    }

    /**
     * Supplies the holder whose `refresh` is triggered by `initCharts`, `refresh` and
     * `clearCharts`.
     */
    protected abstract SoftHolder createController();

    @Override
    public View getChartView() {
        // Returns the same inflated root on every call; it is usable before `initCharts`, but the
        // charts stay unconfigured until then.
        return rootView;
    }
}
