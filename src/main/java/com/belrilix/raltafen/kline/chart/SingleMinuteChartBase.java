/*
 * Single-pane form of the intraday chart: one price line chart with a percent right axis, with no
 * volume chart and no hint panel. A subclass supplies the SoftHolder. `initialize` binds the
 * chart, installs the touch handler and defaults the model, but it does not refresh, so `refresh`
 * must be called separately. `updateData` rebuilds the price and average lines from `model.items`
 * with minute labels and a fixed slot count. A lift within 200 ms of the touch going down is
 * reported to the OnTapListener, and any lift or cancel clears the highlight.
 */
package com.belrilix.raltafen.kline.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.kline.bean.MinutesBean;
import com.belrilix.raltafen.kline.parser.MinutesDataConverter;
import com.belrilix.raltafen.kline.view.ChartXAxis;
import com.belrilix.raltafen.kline.view.ChartYAxis;
import com.belrilix.raltafen.kline.view.MyLeftMarkerView;
import com.belrilix.raltafen.kline.view.MyNewLineChart;
import com.belrilix.raltafen.kline.view.MyRightMarkerView;
import com.belrilix.raltafen.kline.view.MyTopMarkerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class SingleMinuteChartBase implements ChartViewProvider {
    /**
     * Created during construction by the subclass's `createController`, so the override runs
     * before the subclass's own fields are initialised; `refresh` forwards to it.
     */
    private SoftHolder controller;
    protected View rootView;
    private MyNewLineChart lineChart;
    protected Context context;
    private ChartXAxis xAxis;
    private ChartYAxis leftAxis;
    private ChartYAxis rightAxis;
    protected ChartDataSource<MinutesBean, String> model;
    protected Class<?> modelClass;
    protected String chartKind;

    public SingleMinuteChartBase(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.chart_single_minutes_bar, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        controller = createController();
    }

    public void initialize() {
        // Chart setup must come before `setupTouch`, which dereferences `lineChart`.
        setupLineChart();
        setupTouch();
        if (model == null)
            model = new MinutesDataConverter();
    }

    public void refresh() {
        controller.refresh();
    }

    public void setupLineChart() {
        lineChart = (MyNewLineChart) rootView.findViewById(R.id.single_line_chart);
        lineChart.setScaleEnabled(false);
        lineChart.setDrawBorders(true);
        lineChart.setBorderWidth(1.0f);
        lineChart.setBorderColor(context.getResources().getColor(android.R.color.darker_gray));
        lineChart.setDescription("");
        lineChart.getLegend().setEnabled(false);
        xAxis = (ChartXAxis) lineChart.getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        leftAxis = (ChartYAxis) lineChart.getAxisLeft();
        // Three evenly spaced price labels on the left; the right axis below forces a single
        // percent label.
        leftAxis.setLabelCount(3, true);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextColor(context.getResources().getColor(R.color.common_text_color));

        rightAxis = (ChartYAxis) lineChart.getAxisRight();
        rightAxis.setLabelCount(1, true);
        rightAxis.setDrawLabels(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // The percent pattern multiplies by 100, so 0.05 is labelled 5.00%.
        rightAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                DecimalFormat df = new DecimalFormat("#0.00%");
                return df.format(value);
            }
        });
        rightAxis.setStartAtZero(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        xAxis.setGridColor(context.getResources().getColor(R.color.common_text_color4));
        xAxis.setAxisLineColor(context.getResources().getColor(R.color.minute_grayLine));
        xAxis.setTextColor(context.getResources().getColor(R.color.common_text_color));
        leftAxis.setGridColor(context.getResources().getColor(R.color.minute_grayLine));
        leftAxis.setTextColor(context.getResources().getColor(R.color.minute_zhoutv));

        rightAxis.setAxisLineColor(context.getResources().getColor(R.color.minute_grayLine));
        rightAxis.setTextColor(context.getResources().getColor(R.color.minute_zhoutv));
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                DecimalFormat df = new DecimalFormat("#0.00");
                return df.format(value);
            }
        });
    }

    /**
     * Time in milliseconds of the last ACTION_DOWN; only the touch handler writes it.
     */
    private Long lastTouchTime = 0L;

    public void setupTouch() {
        lineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    lastTouchTime = System.currentTimeMillis();
                // A lift or cancel less than 200 ms after the last down counts as a tap: pressing
                // at t=1000 and lifting at t=1150 fires `onTap`, while lifting at t=1250 only
                // clears the highlight. Returning false lets the chart handle the gesture as
                // usual.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    lineChart.setHighlightValue(null);
                    if ((System.currentTimeMillis() - lastTouchTime) < 200)
                        if (tapListener != null)
                            tapListener.onTap();
                }
                return false;
            }
        });
    }

    public void updateData() {
        bindLabels();
        // Same sizing as the two-pane chart: a `maxChange` of 0.03 gives -3.00% to 3.00%, and the
        // price axis gets a 0.01 margin on each side.
        float limit = model.maxChange;
        rightAxis.setAxisMinValue(-limit);
        rightAxis.setAxisMaxValue(limit);
        leftAxis.setAxisMinValue(model.minPrice - 0.01f);
        leftAxis.setAxisMaxValue(model.maxPrice + 0.01f);

        LimitLine line = new LimitLine(0f);
        line.setLineWidth(1f);
        line.setLineColor(context.getResources().getColor(android.R.color.darker_gray));
        line.enableDashedLine(10f, 10f, 0f);
        line.setLineWidth(1.0f);
        rightAxis.addLimitLine(line);
        rightAxis.setBaseline(0f);

        ArrayList<Entry> closeY = new ArrayList<Entry>();
        ArrayList<Entry> avY = new ArrayList<Entry>();


        List<MinutesBean> items = model.items;
        // Item i becomes x index i for both the price line and the average line.
        for (int i = 0; i < items.size(); i++) {
            MinutesBean dayInfo = items.get(i);
            closeY.add(new Entry(dayInfo.cjprice, i));
            avY.add(new Entry(dayInfo.avprice, i));
        }
        LineDataSet setClose = new LineDataSet(closeY, "成交价");
        LineDataSet setAvgClose = new LineDataSet(avY, "价均");
        setClose.setDrawValues(false);
        setAvgClose.setDrawValues(false);
        setClose.setCircleRadius(0f);
        setAvgClose.setCircleRadius(0f);
        setClose.setColor(context.getResources().getColor(android.R.color.holo_blue_dark));
        setAvgClose.setColor(context.getResources().getColor(R.color.minute_yellow));
        setClose.setHighLightColor(Color.BLACK);
        // Only the price line responds to highlighting.
        setAvgClose.setHighlightEnabled(false);
        setClose.setDrawFilled(true);
        setClose.setAxisDependency(YAxis.AxisDependency.LEFT);

        ArrayList<ILineDataSet> sets = new ArrayList<>();
        sets.add(setClose);
        sets.add(setAvgClose);
        LineData lineData = new LineData(createXValues(), sets);
        lineChart.setData(lineData);
        setMarkers(model.items);
        lineChart.invalidate();
    }

    public String[] createXValues() {
        // Always 1262 all-null slots, matching the minute labels that `bindLabels` uses whatever
        // the data.
        return new String[1262];
    }

    public void bindLabels() {
        SparseArray<String> labels;
        labels = model.getMinuteLabels();
        xAxis.setLabels(labels);
    }

    /**
     * 给K线设置Marker的
     *
     * @param lists
     */
    private void setMarkers(List<MinutesBean> lists) {
        MyLeftMarkerView leftMarkerView = new MyLeftMarkerView(context, R.layout.kline_mymarker_view);
        MyRightMarkerView rightMarkerView = new MyRightMarkerView(context, R.layout.kline_mymarker_view);
        MyTopMarkerView topMarkerView = new MyTopMarkerView(context, R.layout.kline_mymarker_view);
        lineChart.bindData(leftMarkerView, rightMarkerView, topMarkerView, lists);
    }

    @Override
    public View getChartView() {
        return rootView;
    }

    public void setTapListener(OnTapListener listener) {
        // A null listener is allowed; taps are then ignored.
        tapListener = listener;
    }

    private OnTapListener tapListener;

    /**
     * Called from this class's constructor; the holder it returns receives every `refresh` call.
     */
    protected abstract SoftHolder createController();

    public interface OnTapListener {
        void onTap();
    }
}
