/*
 * Builds a two-pane stock chart from one inflated layout: a candlestick chart with three
 * moving-average lines on top, and a volume bar chart with its own three averages below. The
 * constructor inflates the layout and asks the subclass for its SoftHolder through createCache.
 * initCharts then configures both charts, wires their listeners and calls cache.refresh().
 * buildChartData turns the lists held in dataSource into combined data for each chart and ends
 * with applyViewport, which resets zoom, attaches markers, aligns the two plot areas and scrolls
 * to the newest entry. Gesture and highlight listeners mirror a selection from one chart onto the
 * other and switch the host Activity's detail panel between its tabs and a price readout.
 */
package com.belrilix.raltafen.kline.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.kline.VolumeAxisFormatter;
import com.belrilix.raltafen.kline.bean.KLineBean;
import com.belrilix.raltafen.kline.view.ChartGestureListener;
import com.belrilix.raltafen.kline.view.ChartXAxis;
import com.belrilix.raltafen.kline.view.ChartYAxis;
import com.belrilix.raltafen.kline.view.DateTimeXAxisFormatter;
import com.belrilix.raltafen.kline.view.DecimalYAxisFormatter;
import com.belrilix.raltafen.kline.view.MyLeftMarkerView;
import com.belrilix.raltafen.kline.view.MyLeftMarkerView2;
import com.belrilix.raltafen.kline.view.MyNewCombinedBarChart;
import com.belrilix.raltafen.kline.view.MyNewCombinedLineChart;
import com.belrilix.raltafen.kline.view.MyTopMarkerView;
import com.belrilix.raltafen.kline.view.TimeXAxisFormatter;
import com.belrilix.raltafen.kline.view.YearMonthXAxisFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * K线图与成交量图
 * <p />
 * Top - Bottom 分别为： K线图、成交量图 。 两图具有同样的滑动特性。
 */

public abstract class AbstractKLineChart<T> implements ChartViewProvider {

	protected Context context; // runtime context
	/**
	 * Inflated in the constructor from chart_kline_bar; both charts are looked up inside it, and
	 * getChartView hands it to the host.
	 */
	protected View    rootView;

	/** 数据源*/
	protected KLineDataSource<KLineBean, T> dataSource; //统一使用dataSource来管理数据

	/** K线项目名称*/
	protected String     symbol;
	/** 数据原始类型*/
	protected Class<?>   entryClass;
	/** 初始X轴缩放比例 */
	protected int        scaleX;
	/** 可见条目数量 */
	protected int        visibleCount;
	/** 图表顶部偏移量 */
	protected int        chartTopOffset;

	/**
	 * While true, showDetailTabs and showEntryDetail return at once, so the host Activity is never
	 * searched for the detail views; pages without those views need it left true.
	 */
	protected boolean detailMode = true;//为true时不显示详情
	/**
	 * Read only in initKLineChart to pick the X formatter, so a subclass must change it before
	 * initCharts runs.
	 */
	protected int     period     = 22;

	private ChartXAxis jyxAxis; //交易量图X轴
	private ChartXAxis klxAxis; //K线图X轴

	private ChartYAxis jyylAxis;//交易量图左Y轴
	private ChartYAxis jyyrAxis;//交易量图右Y轴

	private ChartYAxis klylAxis;//K线图左Y轴
	private ChartYAxis klyrAxis;//K线图右Y轴

	private MyNewCombinedBarChart jyChart; // 交易量图表
	private MyNewCombinedLineChart klChart; // K线图表

	private TabLayout detailTabs;
	private LinearLayout detailContainer;

	/** 主动匹配K线 */
	private Handler refreshHandler = new Handler(Looper.myLooper()) {
		// Runs 300 ms after applyViewport posts it. It turns on auto min/max scaling so the Y
		// range follows the visible window, redraws both charts, then realigns their offsets. The
		// handler is bound to the constructing thread's Looper, so the object must be created on a
		// thread that has one, normally the UI thread, because the handler touches views.
		@Override
		public void handleMessage(Message msg) {
			// 自动适应
			jyChart.setAutoScaleMinMaxEnabled(true);
			klChart.setAutoScaleMinMaxEnabled(true);
            klChart.notifyDataSetChanged();
			jyChart.notifyDataSetChanged();

			klChart.invalidate();
			jyChart.invalidate();

			setLoadingState(chartTopOffset);
		}
	};
    /**
     * Created by the subclass in the constructor; initCharts, reload and resetData all end by
     * calling its refresh().
     */
    protected SoftHolder cache;

    public AbstractKLineChart(Context context) {
        this.context = context;
        // Inflating with a null parent and attach false drops the XML root's layout params, which
        // is why MATCH_PARENT params are set on the next lines.
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.chart_kline_bar, null,false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.rootView.setLayoutParams(params);

        // Java runs subclass field initializers only after this super constructor returns, so
        // createCache cannot rely on fields the subclass initializes itself.
        this.cache = createCache();
    }

    /**
     * Both charts must exist before bindListeners, because each listener captures the other chart;
     * the cache refresh comes last so that data arrives at configured charts.
     */
    public void initCharts(){
        initKLineChart(); // 初始化K线图
        initVolumeChart(); // 初始化交易量图

        bindListeners();

        cache.refresh();
    }

    public void reload(){
        cache.refresh();
    }

    public void resetData() {

        // dataSource must already be set by the subclass or this dereference fails. The charts are
        // cleared only after initCharts has run and data has been loaded.
        if (jyChart != null && klChart != null && dataSource.beans.size() > 0) {
            jyChart.clearValues();
            klChart.clearValues();
        }
        // Empties every list in the source before the refresh reloads it, so new entries do not
        // pile onto old ones.
        dataSource.clear();
        cache.refresh();
    }

	// 初始化K线图
	public void initKLineChart() {
		klChart = (MyNewCombinedLineChart) rootView.findViewById(R.id.macd_klinechat);

		klChart.setDrawBorders(false);
		klChart.setBorderWidth(1f);
		klChart.setBorderColor(android.R.color.transparent);
        klChart.setDragEnabled(true);
        klChart.setScaleEnabled(true);
        klChart.setDoubleTapToZoomEnabled(false);
        // Pinch zoom acts only on X; the price range is left to auto-scaling, which refreshHandler
        // enables.
        klChart.setScaleYEnabled(false);
        klChart.setDescription("");
        klChart.getLegend().setEnabled(false);

		klxAxis = klChart.getXAxis();
		klxAxis.setDrawLabels(true);
		klxAxis.setDrawGridLines(true);
		klxAxis.setDrawAxisLine(true);
		klxAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        klxAxis.setAvoidFirstLastClipping(true);
        // The period value selects the label style: 11 uses YearMonthXAxisFormatter, 33 uses
        // DateTimeXAxisFormatter, and any other value, including the default 22, uses
        // TimeXAxisFormatter.
        if (period == 11) {
            klxAxis.setValueFormatter(new YearMonthXAxisFormatter());
        } else if (period == 33) {
            klxAxis.setValueFormatter(new DateTimeXAxisFormatter());
        } else {
            klxAxis.setValueFormatter(new TimeXAxisFormatter());
        }

		klyrAxis = klChart.getAxisRight();
        klyrAxis.setDrawLabels(false);
        klyrAxis.setDrawGridLines(false);
        klyrAxis.setDrawAxisLine(false);
        klyrAxis.setLabelCount(5, false);

		klylAxis = klChart.getAxisLeft();
        klylAxis.setDrawLabels(true);
        klylAxis.setDrawGridLines(true);
        klylAxis.setDrawAxisLine(true);
        klylAxis.setTextColor(context.getResources().getColor(R.color.common_text_color));
        klylAxis.setGridColor(context.getResources().getColor(R.color.common_text_color4));
        // Forcing the count spaces five labels evenly from the axis minimum to its maximum.
        klylAxis.setLabelCount(5, true);
        klylAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        klylAxis.setValueFormatter(new DecimalYAxisFormatter());

        klChart.setDragDecelerationEnabled(true);
        // The library takes a coefficient from 0 to 1, and a higher value makes a fling run
        // longer; 0.5 is used on both charts so their flings decay alike.
        klChart.setDragDecelerationFrictionCoef(0.5f);

    }

	// 初始化交易量图
	public void initVolumeChart() {
		jyChart = (MyNewCombinedBarChart) rootView.findViewById(R.id.macd_chart);

		jyChart.setDrawBarShadow(true);
		jyChart.setBorderWidth(1f);
		jyChart.setBorderColor(context.getResources().getColor(
				android.R.color.holo_blue_bright));
        jyChart.setDragEnabled(true);
        jyChart.setDescription("");
        jyChart.setScaleEnabled(true);
        jyChart.setDoubleTapToZoomEnabled(false);
        jyChart.getLegend().setEnabled(false);

		jyxAxis = jyChart.getXAxis();
        jyxAxis.setDrawLabels(false);
        jyxAxis.setDrawGridLines(false);
        jyxAxis.setDrawAxisLine(false);
        jyxAxis.setTextColor(context.getResources().getColor(R.color.common_text_color));
        jyxAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        jyxAxis.setGridColor(context.getResources().getColor(R.color.minute_grayLine));

		jyylAxis = jyChart.getAxisLeft();
        // Pinning the minimum to 0 keeps bar heights proportional to volume rather than to the
        // difference from the smallest bar.
        jyylAxis.setAxisMinValue(0f);// 设置Y轴坐标起始值
        jyylAxis.setDrawGridLines(true);
        jyylAxis.setDrawAxisLine(true);
        jyylAxis.setTextColor(context.getResources().getColor(R.color.common_text_color));
        jyylAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        jyylAxis.setDrawLabels(true);
        jyylAxis.setSpaceTop(0);
        jyylAxis.setShowOnlyMinMax(true);

		jyyrAxis = jyChart.getAxisRight();
        jyyrAxis.setDrawLabels(false);
        jyyrAxis.setDrawGridLines(false);
        jyyrAxis.setDrawAxisLine(false);

        jyChart.setDragDecelerationEnabled(true);
        jyChart.setDragDecelerationFrictionCoef(0.5f);
    }

	public void bindListeners() {
		// The wiring is symmetric: the price chart's gesture listener is given the volume chart as
		// its partner, and the volume chart's listener is given the price chart.
		klChart.setOnChartGestureListener(new ChartGestureListener(klChart,
                new Chart[]{jyChart}));

		jyChart.setOnChartGestureListener(new ChartGestureListener(jyChart,
                new Chart[]{klChart}));

		jyChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				// Mirrors the selection onto data set 0 of the price chart at the same X index,
				// then shows that index's values.
				klChart.highlightValue(new Highlight(h.getXIndex(), 0));
				showEntryDetail(h.getXIndex());
			}

            @Override
			public void onNothingSelected() {

				// Clearing the selection restores the tabs and removes the highlight from both
				// charts, so neither chart keeps a stale crosshair.
				showDetailTabs();

				klChart.highlightValues(null);
				jyChart.highlightValues(null);
			}
		});

		// On finger lift, both highlights are dropped and the tabs return, so a readout lasts only
		// while touching. Returning false lets the chart still handle the event for dragging and
		// selection.
		jyChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showDetailTabs();

					klChart.highlightValues(null);
					jyChart.highlightValues(null);
				}
				return false;
			}
		});

		klChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showDetailTabs();

					klChart.highlightValues(null);
					jyChart.highlightValues(null);
				}
				return false;
			}
		});

		klChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				jyChart.highlightValue(new Highlight(h.getXIndex(), 0));
				showEntryDetail(h.getXIndex());
			}

            @Override
			public void onNothingSelected() {

                showDetailTabs();
                jyChart.highlightValues(null);
                klChart.highlightValues(null);
			}
		});

	}

	// 显示详情TabLayout
	public void showDetailTabs(){
		if(detailMode)return;
		// The detail views are looked up lazily on first use, because some pages that host this
		// chart do not contain them.
		if(detailTabs == null) findDetailViews();
		detailTabs.setVisibility(View.VISIBLE);
        detailContainer.setVisibility(View.GONE);
	}

	// 查找详情的tabs，和容器（使用时才会所用到，初始化某些页面时，某些控件是没有）
	public void findDetailViews(){
		// Casts context to Activity, so a non-Activity context throws ClassCastException the first
		// time the details are shown.
		detailTabs = (TabLayout) ((Activity) context).findViewById(R.id.common_detail_tab);
		detailContainer = (LinearLayout) ((Activity) context).findViewById(R.id.common_detail_hine_container);
	}

	// 显示详情
	public void showEntryDetail(int index){

		if(detailMode) return;

        ArrayList<CandleEntry> list = dataSource.candleEntries;

		if (list == null || list.size() < 0)
			return;

		if(detailTabs == null) findDetailViews();

		detailTabs.setVisibility(View.GONE);	//隐藏tabs
		// The same highlight index reads both candleEntries and volumeTexts. These line up only
		// when both lists are built one per bean in the same order, as KLineDataConverter does.
		detailContainer.setVisibility(View.VISIBLE);

		((TextView)((Activity) context).findViewById(R.id.chart_hint_close)).setText(""+list.get(index).getClose());
		((TextView)((Activity) context).findViewById(R.id.chart_hint_hight)).setText(""+list.get(index).getHigh());
		((TextView)((Activity) context).findViewById(R.id.chart_hint_open)).setText(""+list.get(index).getOpen());
		((TextView)((Activity) context).findViewById(R.id.chart_hint_low)).setText(""+list.get(index).getLow());
        ((TextView)((Activity) context).findViewById(R.id.chart_hint_vol)).setText("" + dataSource.volumeTexts.get(index));

	}

	/*
	 * 为图表填充数据
	 * 对于使用Combined的（data可以直接放入，不用另外使用观察者模式去整合）
	 */
	public void buildChartData() {
        // KLineUtils derives a unit exponent from the largest volume, and the axis formatter gets
        // 10 raised to it; for example, tip 4 gives a divisor of 10000.
        int tip = KLineUtils.unitMultiplier(KLineUtils.volumeUnit(dataSource.maxVolume));
        jyylAxis.setValueFormatter(new VolumeAxisFormatter((int) Math.pow(10, tip)));

		CandleDataSet kLineDataSet = new CandleDataSet(dataSource.candleEntries, "KLine");
        kLineDataSet.setHighlightEnabled(true);
        kLineDataSet.setDrawHorizontalHighlightIndicator(true);
        kLineDataSet.setDrawVerticalHighlightIndicator(true);
        kLineDataSet.setHighLightColor(Color.BLACK);
        kLineDataSet.setValueTextSize(10f);
        kLineDataSet.setDrawValues(false);
        kLineDataSet.setColors(new int[]{Color.RED, Color.GREEN});
		kLineDataSet.setShadowWidth(1f);
		kLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        // Every data object is built on the same dates list, so X index i refers to the same bean
        // in candles, bars and all six average lines.
        CandleData candleData = new CandleData(dataSource.dates,kLineDataSet);
        ArrayList<ILineDataSet> lines = new ArrayList<ILineDataSet>();

        // The 5, 10 and 30 averages of close, drawn over the candles on the left axis.
        lines.add(createMaLine(5, dataSource.dates, dataSource.ma5Candle));
        lines.add(createMaLine(10, dataSource.dates, dataSource.ma10Candle));
        lines.add(createMaLine(30, dataSource.dates, dataSource.ma30Candle));

		CombinedData candleCombinedData = new CombinedData(dataSource.dates);
        LineData lineData = new LineData(dataSource.dates, lines);

		candleCombinedData.setData(candleData);
		candleCombinedData.setData(lineData);

		klChart.setData(candleCombinedData);

		BarDataSet volumeDataSet = new BarDataSet(dataSource.volumeEntries, "成交量");
		volumeDataSet.setBarSpacePercent(20f);
        volumeDataSet.setHighlightEnabled(true);
        volumeDataSet.setHighLightAlpha(255);
        volumeDataSet.setHighLightColor(Color.BLACK);
		volumeDataSet.setDrawValues(false);
        volumeDataSet.setBarShadowColor(Color.TRANSPARENT);
        volumeDataSet.setColors(new int[]{Color.GREEN, Color.RED});
        volumeDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

		ArrayList<ILineDataSet> volumeLines = new ArrayList<ILineDataSet>();

        volumeLines.add(createMaLine(5, dataSource.dates, dataSource.ma5Volume));
        volumeLines.add(createMaLine(10, dataSource.dates, dataSource.ma10Volume));
        // createMaLine colors only 5 and 10 specially, so this 20-period line takes the md30
        // color.
        volumeLines.add(createMaLine(20, dataSource.dates, dataSource.ma20Volume));

        CombinedData volumeCombinedData = new CombinedData(dataSource.dates);

        LineData volumeLineData = new LineData(dataSource.dates, volumeLines);
        BarData volumeBarData = new BarData(dataSource.dates, volumeDataSet);

		volumeCombinedData.setData(volumeLineData);
		volumeCombinedData.setData(volumeBarData);
		jyChart.setData(volumeCombinedData);

        // Must follow setData on both charts, since it reads the date count and moves the view to
        // the last entry.
        applyViewport();
	}

	/**
	 * 初始化ViewPort
	 */
    public void applyViewport() {

		ViewPortHandler lineViewPortHandler = klChart.getViewPortHandler();

        // KLineUtils.scaleBy caps how far the user can zoom in, based on the number of entries and
        // visibleCount.
        lineViewPortHandler.setMaximumScaleX(KLineUtils.scaleBy(dataSource.dates.size(), visibleCount));

		Matrix lineMatrix = lineViewPortHandler.getMatrixTouch();
		// Resetting the touch matrix discards any earlier pan and zoom, so each rebuild starts
		// both charts at the same scaleX and they stay aligned.
		lineMatrix.reset();
		lineMatrix.postScale(scaleX, 1f);

		ViewPortHandler barViewPortHandler = jyChart.getViewPortHandler();

        barViewPortHandler.setMaximumScaleX(KLineUtils.scaleBy(dataSource.dates.size(), visibleCount));

		Matrix barMatrix = barViewPortHandler.getMatrixTouch();
		barMatrix.reset();
		barMatrix.postScale(scaleX, 1f);

		/* 设置两图的标记视图 */
		getChartClass();

        // First alignment pass. moveViewToX(count - 1) then scrolls to the newest entry; with no
        // data this becomes -1.
        setLoadingState(chartTopOffset);
        klChart.moveViewToX(dataSource.count - 1);
        jyChart.moveViewToX(dataSource.count - 1);
        // These redraws run before refreshHandler's delayed pass reapplies auto-scaling and
        // alignment.
        jyChart.invalidate();
        klChart.invalidate();

		// 异步适配
        refreshHandler.sendEmptyMessageDelayed(0, 300);
	}

	/**
	 * Creates fresh marker views on each call and hands them to the custom charts along with the
	 * beans: two markers go to the price chart and one to the volume chart.
	 */
	private void getChartClass() {
		final MyLeftMarkerView mv = new MyLeftMarkerView(this.context, R.layout.mymarkerview);
		final MyLeftMarkerView2 mv2 = new MyLeftMarkerView2(this.context, R.layout.mymarkerview);
		final MyTopMarkerView mv3 = new MyTopMarkerView(this.context, R.layout.mymarkerview);
		klChart.bindData(mv, mv3, dataSource.beans);
		jyChart.bindData(mv2, dataSource.beans);
	}

	/**
	 * Only the 5-period line takes part in highlighting, with a black horizontal indicator; the
	 * other lines ignore touches. Circles and values are off, so only the line is drawn.
	 */
	private LineDataSet createMaLine(int ma, List<String> dates, ArrayList<Entry> set) {
		LineDataSet line = new LineDataSet(set, "ma" + ma);

	    if (ma == 5) {
            line.setHighlightEnabled(true);
            line.setDrawHorizontalHighlightIndicator(true);
	        line.setHighLightColor(Color.BLACK);
	    } else {
            line.setHighlightEnabled(false);
	    }
		line.setDrawValues(false);

        // Any period other than 5 or 10, here 20 or 30, falls through to the md30 color.
        if (ma == 5)
            line.setColor(context.getResources().getColor(R.color.chart_md5_color));
        else if (ma == 10)
            line.setColor(context.getResources().getColor(R.color.chart_md10_color));
        else
            line.setColor(context.getResources().getColor(R.color.chart_md30_color));
		line.setLineWidth(1f);
        line.setDrawCircles(false);
		line.setAxisDependency(YAxis.AxisDependency.LEFT);
		return line;
	}

	/**
	 * 固定两图表 X 轴坐标位置 <br/>
	 */
    private void setLoadingState(int topOffset) {
		float BarOffLeft = jyChart.getViewPortHandler().offsetLeft();
		float lineOffLeft = klChart.getViewPortHandler().offsetLeft();

		float lineOffsetRight = klChart.getViewPortHandler().offsetRight();
		float barOffsetRight = jyChart.getViewPortHandler().offsetRight();
		float barOffsetBottom = jyChart.getViewPortHandler().offsetBottom();
		float lineOffsetBottom= klChart.getViewPortHandler().offsetBottom();
		if (!(BarOffLeft < lineOffLeft)) {
			float dist = Utils.convertPixelsToDp(BarOffLeft - lineOffLeft);

			klChart.setExtraLeftOffset(dist);
			lineOffLeft = BarOffLeft;
		}
		if (!(barOffsetRight < lineOffsetRight)) {
			float dist = Utils.convertPixelsToDp(barOffsetRight);
			klChart.setExtraRightOffset(dist);
			lineOffsetRight = barOffsetRight;
		}

        // With explicit viewport offsets, the library stops computing offsets itself. Both charts
        // get the same left, right and top, and each keeps its own bottom.
        jyChart.setViewPortOffsets(lineOffLeft, topOffset, lineOffsetRight, barOffsetBottom);
        klChart.setViewPortOffsets(lineOffLeft, topOffset, lineOffsetRight, lineOffsetBottom);
	}

    @Override
    public View getChartView() {
        return rootView;
    }

    /**
     * Called from the constructor; the result is stored in cache.
     */
    protected abstract SoftHolder createCache();
}
