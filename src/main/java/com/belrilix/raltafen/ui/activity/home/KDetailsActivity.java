/*
 * Shows one quoted instrument: a live quote panel, a set of charts switched by tabs, and actions
 * for the watchlist, price alerts, trading and a landscape view. The code arrives as the
 * "category" extra. initData looks up that code's row in the shared PriceAlertManager snapshot.
 * After that, success replaces the row whenever a pushed row has the same code, and each time it
 * redraws the panel through updateQuoteUi. Charts are built lazily per tab position, cached in
 * chartCache and swapped by visibility, while pull-to-refresh spins the refresh icon, waits three
 * seconds, then reloads the selected tab's chart.
 */
package com.belrilix.raltafen.ui.activity.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.config.FormatUtils;
import com.belrilix.raltafen.kline.bean.FiveDayEntity;
import com.belrilix.raltafen.kline.bean.KDayEntity;
import com.belrilix.raltafen.kline.bean.KMinuterEntity;
import com.belrilix.raltafen.kline.bean.MinuterEntity;
import com.belrilix.raltafen.kline.api.KLineUrls;
import com.belrilix.raltafen.kline.parser.Aggregate15KLineParser;
import com.belrilix.raltafen.kline.parser.Aggregate30KLineParser;
import com.belrilix.raltafen.kline.parser.Aggregate5KLineParser;
import com.belrilix.raltafen.kline.parser.DailyKLineParser;
import com.belrilix.raltafen.kline.parser.KLineDataConverter;
import com.belrilix.raltafen.kline.parser.MinutesDataConverter;
import com.belrilix.raltafen.kline.parser.MinutesKLineParser;
import com.belrilix.raltafen.kline.parser.StringKLineParser;
import com.belrilix.raltafen.kline.chart.ChartViewProvider;
import com.belrilix.raltafen.kline.chart.KDayChartView;
import com.belrilix.raltafen.kline.chart.KLineChartView;
import com.belrilix.raltafen.kline.chart.MultiDayChartView;
import com.belrilix.raltafen.market.alert.PriceAlertManager;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.widget.PtrClassicDefaultHeader;
import com.belrilix.raltafen.widget.PtrFrameLayout;
import com.belrilix.raltafen.widget.PtrHandler;
import com.belrilix.raltafen.widget.dialog.StockDetailDialog;
import com.raltafen.util.AppUtil;
import com.raltafen.util.LogUtil;
import com.raltafen.util.LoadingDialogManager;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the tab, click and quote listeners itself, so all event handling lives in this one
 * object and shares its fields.
 */
public class KDetailsActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, PriceAlertManager.PriceAlertListener {
    /**
     * Result code passed to setResult when the buy button hands the code over to the trade tab, so
     * the caller can tell this way of closing apart.
     */
    public static final int FLAG_JUMP_TRADE = 1;
    /**
     * The quote row for the current code, read by index: 0 name, 5 code, 6 open, 7 current price,
     * 8 change, 9 change percent, 10 high, 11 low, 13 volume, 15 previous close, 36 turnover, 38
     * date, 39 time. It stays empty when no row matched, and then live updates, the watchlist
     * toggle and the landscape button all do nothing but return or show a toast.
     */
    private List<String> quoteRow = new ArrayList<>();
    private ImageView backImage;
    private ImageView refreshImage;
    private TextView categoryName;
    /**
     * The PriceAlertManager singleton, which supplies both the initial snapshot and the rows later
     * delivered to success.
     */
    private PriceAlertManager quoteManager;
    private TabLayout tabLayout;
    private RelativeLayout chartContainer;
    private RelativeLayout actionBarContainer;
    /**
     * Non-null only between opening the alert dialog and its confirm or cancel; while it is
     * showing, updateQuoteUi pushes each new price into it.
     */
    private StockDetailDialog remindDialog;
    /**
     * Position of the selected tab, which refreshCharts also uses as the chartCache key.
     */
    private int selectedTab = 0;
    /**
     * Charts keyed by tab position, 0 to 13. An entry is created the first time its tab is
     * selected and its view is added to chartContainer once. After that it is only shown or
     * hidden, so each tab keeps its loaded data.
     */
    private Map<Integer, ChartViewProvider> chartCache = new HashMap<>();

    private TextView tradingState;//交易状态，已闭市、交易中
    private TextView dateText;//报价日期
    private TextView timeText;//报价时间
    private TextView nowPrice; //当前价格
    private TextView changeText;//涨幅
    private TextView changePercentText;//涨幅百分比
    private TextView todayOpenText; //今日开盘价格
    private TextView highPriceText;//今日最高价格
    private TextView tradeVolumeText; //交易量
    private TextView yesterdayCloseText;//昨日收盘价
    private TextView lowPriceText;//今日最低价
    private TextView tradePriceText;//交易金额
    private LinearLayout marketContainer;//行情信息区域容器
    private TextView optionalButton;//自选按钮
    /**
     * Instrument code, set first from the intent extra and then from column 5 of each displayed
     * row; every chart URL, the alert entry and the trade broadcast use it.
     */
    private String currentCode;
    /**
     * Kept so changeStateBarColor can recolor the status bar.
     */
    private Window window;
    private PtrFrameLayout refreshLayout;
    private PtrClassicDefaultHeader refreshHeader;
    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_kdetail_layout);
        window = getWindow();
        // Window.setStatusBarColor only has a visible effect when the window draws the system bar
        // backgrounds, so this flag is needed for changeStateBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    protected void initViews() {
        // updateQuoteUi writes to the fields bound here, so these bindings must exist before any
        // quote row is shown.
        bindActionBarViews();
        bindMarketViews();
        initRefreshLayout();
        initTabs();
    }

    private void initRefreshLayout() {
        refreshLayout = (PtrFrameLayout) findViewById(R.id.kdetail_ptr_refresh);
        refreshHeader = new PtrClassicDefaultHeader(this);
        refreshHeader.setLastUpdateTimeKey(getClass().getName());
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.setPtrUIHandler(refreshHeader);
        // Refresh sequence: onRefreshBegin starts the icon rotation and schedules
        // pullDownRefreshFinish three seconds later. The chart reload happens only at the end of
        // that delay, not when the pull starts.
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                //内容滚动到顶部时才允许下拉刷新
                return  (content.getScrollY() <= 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //开启旋转动画
                startRefreshAnimation();
                // The delay is a fixed 3000 ms and does not wait for any data; exceptions thrown
                // while finishing are printed and dropped.
                frame.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pullDownRefreshFinish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 3000);
            }

        });
    }
    /**
     * Ends a refresh cycle. Posting to the refresh layout runs the steps on the UI thread, where
     * the code closes the header, stops the spinning icon and reloads the selected chart, in that
     * order.
     */
    public void pullDownRefreshFinish(){
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.refreshComplete();
                stopRefreshAnimation();
                refreshCharts();
            }
        }, 1);
    }
    /**
     * Re-enables the refresh icon that onClick disabled. It then reloads only tabs 0 and 1
     * (through refresh) and tabs 5 to 9 (through reloadDelayed), and other tabs get no reload. The
     * casts rely on chartCache holding MultiDayChartView at keys 0 and 1 and KLineChartView at 5
     * to 9, as initChartContainer and onTabSelected build them; the selected tab's entry always
     * exists because selecting it built it.
     */
    public void refreshCharts(){
        refreshImage.setClickable(true);
        switch (selectedTab) {
            case 0:
            case 1://加载分时线和 五日线
                MultiDayChartView multiDayCharts = (MultiDayChartView) chartCache.get(selectedTab);
                multiDayCharts.refresh();
                break;
            case 5://加载1分钟默认线
            case 6://加载5分钟默认线
            case 7://加载1分钟聚合5分钟线
            case 8://加载1分钟聚合15分钟线
            case 9://加载1分钟聚合30分钟线
                KLineChartView klineCharts = (KLineChartView) chartCache.get(selectedTab);
                klineCharts.reloadDelayed();
                break;
        }
    }
    @Override
    protected void initData() {
        // Order matters: the quote manager must exist before findCurrentRow queries it, and
        // findCurrentRow must set currentCode before initChartContainer builds the first chart URL
        // from it.
        initQuoteManager();
        findCurrentRow();
        initChartContainer();
    }


    /** 获取home传递过来的值，并显示出来*/
    private void findCurrentRow() {
        try {
            // The "category" extra is the current code; each row whose column 5 equals it is
            // appended and shown. A missing extra or any other failure is caught and logged, which
            // leaves quoteRow empty and currentCode null.
            String tempCategory = getIntent().getStringExtra("category");
            currentCode = tempCategory;
            List<List<String>> ls = quoteManager.getLatestData();
            // Each inner list of the snapshot is one quote row, and its column 5 is compared with
            // the extra.
            for (int i = 0; i < ls.size(); i++) {
                if (tempCategory.equals(ls.get(i).get(5))) {
                    quoteRow.addAll(ls.get(i));
                    updateQuoteUi();
                }
            }
        } catch (Exception e) {
            LogUtil.logError("KDetailsActivity -> : 获取intent异常 " + e.toString());
            e.printStackTrace();
        }

    }
    /**
     * Builds only tab 0's chart, of type "one_minuter", at startup. Nothing hides it until another
     * tab is selected, so it is the chart shown first.
     */
    private void initChartContainer(){
        chartContainer = (RelativeLayout) findViewById(R.id.kdetail_chart_container);
        //加载默认的分时图
        if(chartCache.get(0)==null){
            MultiDayChartView multiDayCharts = new MultiDayChartView.MultiDayChartBuilder()
                    .setChartType("one_minuter")
                    .setChartName(KLineUrls.getMoneyFlowUrl(currentCode))
                    .setChartClass(MinuterEntity.class)
                    .setDataConverter(new MinutesDataConverter())
                    .build(this);
            chartContainer.addView(multiDayCharts.getChartView());
            chartCache.put(0, multiDayCharts);
        }
    }
    /**
     * Adds one tab per entry of AppUtil.getChartPeriods, in list order. onTabSelected maps
     * positions 0 to 13 to charts, so that list's order must match the switch; a position past 13
     * only hides every chart.
     */
    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.common_detail_tab);
        //增加tab
        for (String period : AppUtil.getChartPeriods()) {
            tabLayout.addTab(tabLayout.newTab().setText(period));
        }
        // Registered after the tabs are added, so the automatic selection of the first tab does
        // not reach onTabSelected; tab 0's chart comes from initChartContainer instead.
        tabLayout.addOnTabSelectedListener(this);
    }
    private void bindMarketViews() {
        marketContainer = (LinearLayout) findViewById(R.id.kdetail_market_container);
        nowPrice = (TextView) findViewById(R.id.kdetail_now_tv);
        changeText = (TextView) findViewById(R.id.kdetail_change_tv);
        changePercentText = (TextView) findViewById(R.id.kdetail_changepre_tv);
        todayOpenText = (TextView) findViewById(R.id.kdetail_today_open_num);
        highPriceText = (TextView) findViewById(R.id.kdetail_height_num);
        tradeVolumeText = (TextView) findViewById(R.id.kdetail_kdetail_trade_volume_num);
        yesterdayCloseText = (TextView) findViewById(R.id.kdetail_yesterday_close_num);
        lowPriceText = (TextView) findViewById(R.id.kdetail_low_num);
        tradePriceText = (TextView) findViewById(R.id.kdetail_kdetail_trade_price_num);
        optionalButton = (TextView) findViewById(R.id.kdetail_optional);

        // The landscape, watchlist, buy and alert areas all route to onClick, which dispatches on
        // the view id.
        findViewById(R.id.kdetail_landscape_img).setOnClickListener(this);
        findViewById(R.id.kdetail_optional_container).setOnClickListener(this);
        findViewById(R.id.kdetail_bottom_buy_btn).setOnClickListener(this);
        findViewById(R.id.kdetail_remind_container).setOnClickListener(this);
    }

    private void bindActionBarViews() {
        actionBarContainer = (RelativeLayout) findViewById(R.id.kdetail_actionbar_container);
        backImage = (ImageView) findViewById(R.id.kdetail_back_image);
        categoryName = (TextView) findViewById(R.id.kdetail_category_name);
        refreshImage = (ImageView) findViewById(R.id.kdetail_refresh_img);
        tradingState = (TextView) findViewById(R.id.kdetail_trading);
        dateText = (TextView) findViewById(R.id.kdetail_date);
        timeText = (TextView) findViewById(R.id.kdetail_time);

        backImage.setOnClickListener(this);
        refreshImage.setOnClickListener(this);
    }

    private void initQuoteManager() {
        quoteManager = PriceAlertManager.getInstance();
        // The manager is started before this screen registers as its listener; onPause and
        // onResume later clear and restore that listener.
        quoteManager.start();//开始获取实时报价
        quoteManager.setListener(this);//设置报价监听
    }


    /** 更新行情快照的UI，刷新界面*/
    private void updateQuoteUi() {
        // Resets currentCode from the row so it always matches what is displayed.
        currentCode = quoteRow.get(5);
        double inc = Double.parseDouble(quoteRow.get(8));
        double inc_pre = Double.parseDouble(quoteRow.get(9));
        // A change of exactly zero counts as rising: the status bar, refresh layout, action bar
        // and quote area all turn pink, and only a negative change turns them green.
        if (inc >= 0) {
            changeStateBarColor(R.color.pink);
            refreshLayout.setBackgroundColor(getResources().getColor(R.color.pink));
            actionBarContainer.setBackgroundColor(getResources().getColor(R.color.pink));
            marketContainer.setBackgroundColor(getResources().getColor(R.color.pink));
        } else {
            changeStateBarColor(R.color.green);
            refreshLayout.setBackgroundColor(getResources().getColor(R.color.green));
            actionBarContainer.setBackgroundColor(getResources().getColor(R.color.green));
            marketContainer.setBackgroundColor(getResources().getColor(R.color.green));
        }

        // Positive and zero values get an explicit plus sign, and negative doubles already print
        // their minus. Example: 1.25 shows "+1.25", 0.0 shows "+0.0" and -0.5 shows "-0.5"; the
        // percent line adds "%" the same way.
        changeText.setText((inc >= 0 ? "+" + inc: inc)+"");
        changePercentText.setText((inc_pre >= 0 ? "+" + inc_pre : inc_pre) + "%");
        // Turnover (column 36) and volume (column 13) go through FormatUtils; the other numbers
        // are shown as the raw strings from the row.
        tradePriceText.setText(FormatUtils.formatTenThousandValue(quoteRow.get(36)));
        tradeVolumeText.setText(FormatUtils.formatTenThousand(quoteRow.get(13)));

        // The name always carries the fixed prefix "[南]", here and in the alert dialog.
        categoryName.setText("[南]" + quoteRow.get(0));
        nowPrice.setText(quoteRow.get(7));
        todayOpenText.setText(quoteRow.get(6));
        yesterdayCloseText.setText(quoteRow.get(15));
        highPriceText.setText(quoteRow.get(10));
        lowPriceText.setText(quoteRow.get(11));
        // Keeps an open alert dialog in step with live data: name, current price, change and
        // change percent.
        if (remindDialog != null && remindDialog.isShowing()) {
            remindDialog.setDetail("[南]" + quoteRow.get(0), quoteRow.get(7), inc, inc_pre);
        }

        // These fallbacks are used when the row has 40 entries or fewer. "111" fails the
        // eight-character date check and "222" fails the six-character time check, so the date and
        // time texts keep their previous content. Parsing "222" gives 222, so the state reads
        // "交易中". Column 39 must parse as an integer, and columns 8 and 9 as doubles, or the parse
        // throws out of this method.
        String dateLong = "111";
        String time = "222";

        if(quoteRow.size()>40) {
            dateLong = quoteRow.get(38);
            time = quoteRow.get(39);
        }
        int timeLong = Integer.parseInt(time);

        // The formatting below reads the time as hhmmss, so this range covers 06:00:00 up to but
        // not including 09:00:00. For example, "073015" parses to 73015 and shows "已闭市", while
        // "093000" gives 93000 and shows "交易中"; dropping the leading zero does not change the
        // comparison.
        if(timeLong >= 60000 && timeLong < 90000) {
            tradingState.setText("已闭市");
        }else {
            tradingState.setText("交易中");
        }

        // Both checks must pass before either text changes. The date shows its characters five and
        // six, then "/", then characters seven and eight, and the time "093015" becomes
        // "09:30:15".
        if(dateLong.length() == 8 && time.length() == 6) {
            dateText.setText(dateLong.substring(dateLong.length() - 4, dateLong.length() - 2) + "/" + dateLong.substring(dateLong.length() - 2, dateLong.length()));
            timeText.setText(time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6));
        }
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        // Clearing the listener while paused and restoring it in onResume keeps only a visible
        // instance registered; the manager itself is not stopped here.
        if (quoteManager != null) quoteManager.setListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        if (quoteManager != null) quoteManager.setListener(this);
        super.onResume();
    }

    /** 刷新图标旋转*/
    private void startRefreshAnimation() {
        // One pass of refresh_rotate every 500 ms at constant speed, restarting without end until
        // stopRefreshAnimation clears it.
        Animation mAnimationback = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mAnimationback.setInterpolator(lin);
        mAnimationback.setDuration(500);
        mAnimationback.setRepeatMode(Animation.RESTART);
        mAnimationback.setRepeatCount(Animation.INFINITE);
        refreshImage.setAnimation(mAnimationback);
        refreshImage.startAnimation(mAnimationback);
    }
    /** 停止动画*/
    private void stopRefreshAnimation() {
        try {
            refreshImage.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors from the quote manager are ignored, and the panel keeps its last values.
     */
    @Override
    public void error(Exception e) {
    }

    /** 接受数据，更新UI*/
    @Override
    public void success(final List<List<String>> ls) {
        // Ignores null or empty pushes. Each pushed row whose column 5 equals the shown code
        // replaces quoteRow and redraws, and rows for other codes are skipped. If no row was found
        // at startup, quoteRow is empty and the method returns at the first row, so pushes alone
        // never fill this screen.
        if (ls == null || ls.size() <= 0) {
            return;
        }
        for(int i = 0; i< ls.size(); i++) {
            List<String> temp = ls.get(i);
            if(quoteRow == null || quoteRow.size() <= 0){
                return;
            }
            // Reads column 5 from every pushed row, so each row needs at least six entries; an
            // empty shown code matches nothing.
            if(!TextUtils.isEmpty(quoteRow.get(5)) && temp.get(5).equals(quoteRow.get(5))){
                if(quoteRow != null) {
                    if (quoteRow.size() > 0)
                        quoteRow.clear();
                    quoteRow.addAll(temp);
                    updateQuoteUi();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch ((v.getId())) {
            case R.id.kdetail_back_image:
                this.finishActivityOther();
                break;
            case R.id.kdetail_refresh_img:
                refreshLayout.autoRefresh();
                // Stays unclickable until refreshCharts re-enables it, so repeated taps cannot
                // start another refresh during the three-second cycle.
                refreshImage.setClickable(false);
                break;
            case R.id.kdetail_remind_container:
                // The dialog comes from LoadingDialogManager. Both callbacks cancel it and clear
                // remindDialog, so updateQuoteUi stops writing to it.
                remindDialog = LoadingDialogManager.getInstance().showWaitDialog(this);
                remindDialog.setListener(new StockDetailDialog.StockDetailListener() {
                    @Override
                    public void onConfirm(String originalTop, String originalLow) {
                        // An alert is saved only when at least one bound was entered, and the
                        // empty side is filled with "10000" or "-10000". Example: top "12.5" with
                        // an empty low saves [code, "12.5", "-10000", "true"] under
                        // "market_notification" and then asks the manager to reload its rules.
                        // With both empty, nothing is saved and the dialog just closes.
                        boolean hasBound = !TextUtils.isEmpty(originalTop) | !TextUtils.isEmpty(originalLow);
                        if (hasBound) {
                            List<String> temp = new ArrayList<>();
                            temp.add(0, currentCode);
                            temp.add(1, TextUtils.isEmpty(originalTop) ? "10000" : originalTop);
                            temp.add(2, TextUtils.isEmpty(originalLow) ? "-10000" : originalLow);
                            temp.add(3, "true");
                            PrefsHelper.getInstance(RaltaFenApplication.getApplication()).saveMarketItem("market_notification", temp);
                            PriceAlertManager.getInstance().reloadRules();
                            ToastUtils.showShort("设置成功");
                        }
                        remindDialog.cancel();
                        remindDialog = null;
                    }

                    @Override
                    public void onCancel() {
                        remindDialog.cancel();
                        remindDialog = null;
                    }
                });
                break;
            case R.id.kdetail_bottom_buy_btn:
                // currentCode is null when the screen was opened without a "category" extra.
                if (currentCode == null) {
                    ToastUtils.showShort("操作异常，请刷新后重试");
                } else {
                    /*跳转到首页交易界面*/
                    Intent intent = new Intent("com.belrilix.raltafen.TRADE_TAB");
                    intent.putExtra("tab", 1);
                    intent.putExtra("ware", currentCode);
                    LogUtil.logErrorWithTag("kdetail", "tab: 1");
                    LogUtil.logErrorWithTag("kdetail", "ware: " + currentCode);
                    this.sendBroadcast(intent);
                    setResult(FLAG_JUMP_TRADE,new Intent().putExtra("res",3));
                    finishActivityOther();
                }
                break;
            case R.id.kdetail_optional_container:
                /*进行添加或删除自选操作*/
                boolean isSuccess = toggleOptional();
                if (!isSuccess) ToastUtils.showShort("操作异常，请刷新后重试");
                break;
            case R.id.kdetail_landscape_img:
                /*跳转到横屏Activity*/
                if ((quoteRow == null || quoteRow.size() <= 0 || quoteRow.get(5).equals(""))) {
                    ToastUtils.showShort("操作异常，请刷新后重试");
                } else {
                    Intent intent = new Intent(this, CommonDetailLandScapeAcitvity2.class);
                    // The guard above ensures a row is loaded, so its code is passed as the category.
                    intent.putExtra("category", quoteRow.size() > 0 ? quoteRow.get(5) : "null");
                    this.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Every cached chart is hidden first. The chart for this position is then shown, or on its
        // first selection built, added and cached. Position 0 relies on the entry made by
        // initChartContainer.
        selectedTab = tab.getPosition();
        this.hintMapView();
        switch (selectedTab) {
            case 0://加载分时线
                chartCache.get(0).getChartView().setVisibility(View.VISIBLE);
                break;
            case 1://加载五日线
                if(chartCache.get(1) == null) {
                    // Five-day chart: data from getDay5PriceList.do for the current code, parsed
                    // by MinutesKLineParser into FiveDayEntity.
                    MultiDayChartView multiDayCharts = new MultiDayChartView.MultiDayChartBuilder()
                            .setChartType("five_day")
                            .setChartName(KLineUrls.getMinutesUrl("getDay5PriceList.do?",currentCode))
                            .setChartClass(FiveDayEntity.class)
                            .setDataConverter(new MinutesKLineParser())
                            .build(this);
                    chartContainer.addView(multiDayCharts.getChartView());
                    chartCache.put(1, multiDayCharts);
                }else {
                    chartCache.get(1).getChartView().setVisibility(View.VISIBLE);
                }
                break;
            case 2://加载日线
                if (chartCache.get(2) == null) {
                    // Tabs 2 to 4 share KDayChartView, KDayEntity and StringKLineParser, with a
                    // total count of 5; they differ only in URL and in max points (20, 3 and 1).
                    KDayChartView dayCharts = new KDayChartView.KDayChartBuilder()
                            .setChartClass(KDayEntity.class)
                            .setTotalCount(5)
                            .setMaxPoints(20)
                            .setChartName(KLineUrls.getPreDailyListUrl(currentCode))
                            .setDataConverter(new StringKLineParser())
                            .build(this);
                    chartContainer.addView(dayCharts.getChartView());
                    chartCache.put(2,dayCharts);
                }else {
                    chartCache.get(2).getChartView().setVisibility(View.VISIBLE);
                }
                break;
            case 3://加载周线
                if (chartCache.get(3) == null) {
                    KDayChartView dayCharts = new KDayChartView.KDayChartBuilder()
                            .setChartClass(KDayEntity.class)
                            .setTotalCount(5)
                            .setMaxPoints(3)
                            .setChartName(KLineUrls.getPreWeekListUrl(currentCode))
                            .setDataConverter(new StringKLineParser())
                            .build(this);
                    chartContainer.addView(dayCharts.getChartView());
                    chartCache.put(3,dayCharts);
                }else {
                    chartCache.get(3).getChartView().setVisibility(View.VISIBLE);
                }
                break;
            case 4://加载月线
                if (chartCache.get(4) == null) {
                    KDayChartView dayCharts = new KDayChartView.KDayChartBuilder()
                            .setChartClass(KDayEntity.class)
                            .setTotalCount(5)
                            .setMaxPoints(1)
                            .setChartName(KLineUrls.getPreMonthListUrl(currentCode))
                            .setDataConverter(new StringKLineParser())
                            .build(this);
                    chartContainer.addView(dayCharts.getChartView());
                    chartCache.put(4,dayCharts);
                }else {
                    chartCache.get(4).getChartView().setVisibility(View.VISIBLE);
                }
                break;
            case 5://加载1分钟默认线
                if (chartCache.get(5) == null) {
                    // Tabs 5 to 9 all request the same minute list URL. They differ in converter
                    // and in total count and max points; for example, tab 7 uses
                    // Aggregate5KLineParser with 20 and 20.
                    KLineChartView klineCharts = new KLineChartView.KLineChartBuilder()
                            .setChartClass(KMinuterEntity.class)
                            .setTotalCount(50)
                            .setMaxPoints(100)
                            .setChartName(KLineUrls.getMinDefaultListUrl(currentCode))
                            .setDataConverter(new DailyKLineParser())
                            .build(this);
                    chartContainer.addView(klineCharts.getChartView());
                    chartCache.put(5,klineCharts);
                }else {
                    chartCache.get(5).getChartView().setVisibility(View.VISIBLE);
                }
                break;
            case 6://加载5分钟默认线
                if (chartCache.get(6) == null) {
                    KLineChartView klineCharts = new KLineChartView.KLineChartBuilder()
                            .setChartClass(KMinuterEntity.class)
                            .setTotalCount(30)
                            .setMaxPoints(30)
                            .setChartName(KLineUrls.getMinDefaultListUrl(currentCode))
                            .setDataConverter(new KLineDataConverter())
                            .build(this);
                    chartContainer.addView(klineCharts.getChartView());
                    chartCache.put(6,klineCharts);
                }else {
                    chartCache.get(6).getChartView().setVisibility(View.VISIBLE);
                }
                break;
            case 7://加载1分钟聚合5分钟线
                if (chartCache.get(7) == null) {
                    KLineChartView klineCharts = new KLineChartView.KLineChartBuilder()
                            .setChartClass(KMinuterEntity.class)
                            .setTotalCount(20)
                            .setMaxPoints(20)
                            .setChartName(KLineUrls.getMinDefaultListUrl(currentCode))
                            .setDataConverter(new Aggregate5KLineParser())
                            .build(this);
                    chartContainer.addView(klineCharts.getChartView());
                    chartCache.put(7,klineCharts);
                }else {
                    chartCache.get(7).getChartView().setVisibility(View.VISIBLE);
                }
                break;
            case 8://加载1分钟聚合15分钟线
                if (chartCache.get(8) == null) {
                    KLineChartView klineCharts = new KLineChartView.KLineChartBuilder()
                            .setChartClass(KMinuterEntity.class)
                            .setTotalCount(5)
                            .setMaxPoints(8)
                            .setChartName(KLineUrls.getMinDefaultListUrl(currentCode))
                            .setDataConverter(new Aggregate15KLineParser())
                            .build(this);
                    chartContainer.addView(klineCharts.getChartView());
                    chartCache.put(8,klineCharts);
                }else {
                    chartCache.get(8).getChartView().setVisibility(View.VISIBLE);
                }
                break;
            case 9://加载1分钟聚合30分钟线
                if (chartCache.get(9) == null) {
                    KLineChartView klineCharts = new KLineChartView.KLineChartBuilder()
                            .setChartClass(KMinuterEntity.class)
                            .setTotalCount(5)
                            .setMaxPoints(4)
                            .setChartName(KLineUrls.getMinDefaultListUrl(currentCode))
                            .setDataConverter(new Aggregate30KLineParser())
                            .build(this);
                    chartContainer.addView(klineCharts.getChartView());
                    chartCache.put(9,klineCharts);
                }else {
                    chartCache.get(9).getChartView().setVisibility(View.VISIBLE);
                }
                break;
            case 10://加载小时线
                if (chartCache.get(10) == null) {
                    // Tabs 10 to 13 call the hour list URL with a second argument of 1, 2, 3 or 4
                    // and set a moving-average period of 33; their other settings are identical.
                    KDayChartView dayCharts = new KDayChartView.KDayChartBuilder()
                            .setChartClass(KDayEntity.class)
                            .setTotalCount(5)
                            .setMaxPoints(3)
                            .setChartName(KLineUrls.getPreHourListUrl(currentCode,1))
                            .setDataConverter(new StringKLineParser())
                            .setMaPeriod(33)
                            .build(this);
                    chartContainer.addView(dayCharts.getChartView());
                    chartCache.put(10,dayCharts);
                }else {
                    chartCache.get(10).getChartView().setVisibility(View.VISIBLE);
                }
                break;
            case 11://加载小时线
                if(chartCache.get(11) == null) {
                    KDayChartView dayCharts = new KDayChartView.KDayChartBuilder()
                            .setChartClass(KDayEntity.class)
                            .setTotalCount(5)
                            .setMaxPoints(3)
                            .setChartName(KLineUrls.getPreHourListUrl(currentCode,2))
                            .setDataConverter(new StringKLineParser())
                            .setMaPeriod(33)
                            .build(this);
                    chartContainer.addView(dayCharts.getChartView());
                    chartCache.put(11,dayCharts);
                }else {
                    chartCache.get(11).getChartView().setVisibility(View.VISIBLE);
                }
                break;
            case 12://加载小时线
                if(chartCache.get(12) == null) {
                    KDayChartView dayCharts = new KDayChartView.KDayChartBuilder()
                            .setChartClass(KDayEntity.class)
                            .setTotalCount(5)
                            .setMaxPoints(3)
                            .setChartName(KLineUrls.getPreHourListUrl(currentCode,3))
                            .setDataConverter(new StringKLineParser())
                            .setMaPeriod(33)
                            .build(this);
                    chartContainer.addView(dayCharts.getChartView());
                    chartCache.put(12,dayCharts);
                }else {
                    chartCache.get(12).getChartView().setVisibility(View.VISIBLE);
                }
                break;
            case 13://加载小时线
                if(chartCache.get(13) == null) {
                    KDayChartView dayCharts = new KDayChartView.KDayChartBuilder()
                            .setChartClass(KDayEntity.class)
                            .setTotalCount(5)
                            .setMaxPoints(3)
                            .setChartName(KLineUrls.getPreHourListUrl(currentCode,4))
                            .setDataConverter(new StringKLineParser())
                            .setMaPeriod(33)
                            .build(this);
                    chartContainer.addView(dayCharts.getChartView());
                    chartCache.put(13,dayCharts);
                }else {
                    chartCache.get(13).getChartView().setVisibility(View.VISIBLE);
                }
                break;

        }
    }
    /**
     * Sets every built chart to GONE so it takes no space in the container; its data stays, so
     * showing it again does not rebuild it.
     */
    public void hintMapView(){
        for (int key : chartCache.keySet()) {
            chartCache.get(key).getChartView().setVisibility(View.GONE);
        }
    }
    /**
     * Unselect and reselect need nothing: onTabSelected already hides the previous chart, and
     * reselecting leaves the current one shown.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /** 添加或删除自选*/
    private boolean toggleOptional() {
        boolean isOK = true;
        // The watchlist is the string list stored under "frist_market". If it is null or empty, or
        // no quote row is loaded, nothing changes and false is returned, so an empty watchlist
        // counts as a failure.
        List<String> optionalLs = PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getStringList("frist_market");
        if (optionalLs != null && optionalLs.size() > 0 && quoteRow != null && quoteRow.size() > 0) {
            //查看自选中是否有相同的代码，有则删除，无则添加
            boolean wasInWatchlist = false;
            for (int i = 0; i < optionalLs.size(); i++) {
                // A matching entry is removed, the shorter list is saved and the button icon
                // switches to the add image; for example, [A, B] with code B becomes [A].
                if (optionalLs.get(i).equals(quoteRow.get(5))) {
                    wasInWatchlist = true;
                    optionalLs.remove(i);
                    PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putStringList("frist_market", optionalLs);
                    Drawable img = getResources().getDrawable(R.mipmap.common_detail_add);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    optionalButton.setCompoundDrawables(img, null, null, null);
                    ToastUtils.showShort("删除成功");
                }
            }
            // With no match, the code is appended and saved and the icon switches to the remove
            // image; for example, [A] with code B becomes [A, B].
            if (!wasInWatchlist) {
                ToastUtils.showShort("添加成功");
                optionalLs.add(quoteRow.get(5));
                PrefsHelper.getInstance(this).putStringList("frist_market", optionalLs);
                Drawable img = getResources().getDrawable(R.mipmap.common_detail_reduction);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                optionalButton.setCompoundDrawables(img, null, null, null);
            }
        } else {//未成功返回false
            isOK = false;
        }
        return isOK;

    }
    /**
     * Takes a color resource id, not a color value. The status bar color can only be set from
     * Lollipop (API 21) onward, so older versions keep their default bar, and any exception is
     * printed and ignored.
     */
    public void changeStateBarColor(int color){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only defers to the base class; the quote listener is cleared in onPause, not here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
