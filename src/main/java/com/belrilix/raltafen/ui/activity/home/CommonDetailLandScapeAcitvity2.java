/*
 * Shows a landscape quote screen for one instrument: a coloured header with name, code, price and
 * change sits above a row of chart tabs. On creation the latest rows are pulled from the shared
 * PriceAlertManager, and the row whose sixth field equals the intent's "category" extra is copied
 * into quoteData. bindQuote then fills the header and sets currentCode, which every chart builder
 * uses for its data URL. Charts are created lazily, one per tab position, kept in chartPages and
 * switched by visibility, so each is built once per activity. While the activity is resumed it is
 * the manager's listener, and success redraws the header whenever a row with the same code
 * arrives.
 */
package com.belrilix.raltafen.ui.activity.home;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.market.alert.PriceAlertManager;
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
import com.belrilix.raltafen.kline.api.KLineUrls;
import com.belrilix.raltafen.kline.bean.FiveDayEntity;
import com.belrilix.raltafen.kline.bean.KDayEntity;
import com.belrilix.raltafen.kline.bean.KMinuterEntity;
import com.belrilix.raltafen.kline.bean.MinuterEntity;
import com.raltafen.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonDetailLandScapeAcitvity2 extends Activity  implements TabLayout.OnTabSelectedListener,View.OnClickListener,PriceAlertManager.PriceAlertListener{

      private TabLayout tabLayout;
      /**
       * Tab labels in display order; a label's index is the tab position that onTabSelected
       * switches on, so this order must match the switch cases.
       */
      private ArrayList<String> tabTitles = new ArrayList<>();
      private RelativeLayout chartContainer;
      private ImageView verticalButton;
      /**
       * Shared singleton obtained in initData; it supplies the initial rows and pushes updates
       * through success while this activity is its listener.
       */
      private PriceAlertManager dataManager;
      /**
       * One quote row as a flat list of strings. Index 0 is the name, 5 the code, 7 the price, 8
       * the change and 9 the change percent. The list is emptied and refilled in place, never
       * replaced, so it is never null.
       */
      private List<String> quoteData = new ArrayList<String>();
      private RelativeLayout landscapeContainer;
      private TextView nameText;
      private TextView unitText;
      private TextView priceText;
      private TextView increaseText;
      private TextView increasePercentText;
      private TextView notifyText;
      /**
       * Cached in onCreate before initData runs, because bindQuote calls setStatusBarColor, which
       * dereferences it.
       */
      private Window window;
      /**
       * Set only by bindQuote. If no row matched the category, it is still null when the chart URL
       * builders receive it.
       */
      private String currentCode;
      /**
       * Chart pages keyed by tab position (0 to 13). An entry exists only after that tab's chart
       * has been built; 0 is filled in initData.
       */
      private Map<Integer,ChartViewProvider> chartPages = new HashMap<>();

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            // The three init calls must run in this order: views must be found before initData
            // binds data to them, and initViews fills tabTitles before creating the tabs.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.common_detail_lanspec_layout);
            window = getWindow();
            // needed so the status bar color can be changed
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            initExtras();
            initViews();
            initData();

      }

      private void initExtras() {
      }


      protected void initViews() {
            //创建
            tabLayout = (TabLayout) findViewById(R.id.common_detail_tab);

            initTabTextData();
            // Each title becomes one tab at the index it has in tabTitles.
            for (String text : tabTitles) {
                  tabLayout.addTab(tabLayout.newTab().setText(text));
            }
            // The listener is registered only after the tabs exist. TabLayout selects the first
            // tab added, and that selection fires listeners; registered earlier, onTabSelected(0)
            // would run before chartPages holds page 0 and would fail on the lookup.
            tabLayout.addOnTabSelectedListener(this);
            chartContainer = (RelativeLayout) findViewById(R.id.common_detail_chart_container);
            notifyText = (TextView) findViewById(R.id.common_detail_chart_notify);
            // Hidden by default; nothing in this class shows it again.
            notifyText.setVisibility(View.GONE);
            landscapeContainer = (RelativeLayout) findViewById(R.id.common_detail_landscape_container);
            verticalButton = (ImageView) findViewById(R.id.common_detail_landscape_vertical);
            nameText = (TextView) findViewById(R.id.common_detail_landscape_name);
            unitText = (TextView) findViewById(R.id.common_detail_landscape_unit);
            priceText = (TextView) findViewById(R.id.common_detail_landscape_pice);
            increaseText = (TextView) findViewById(R.id.common_detail_landscape_increase_pice);
            increasePercentText = (TextView) findViewById(R.id.common_detail_landscape_increase_percent_pice);

      }


      protected void initData() {
            // The only click target wired to this activity, so onClick needs no view check.
            verticalButton.setOnClickListener(this);
            dataManager = PriceAlertManager.getInstance();
            // The manager is started before the listener is set and before getLatestData is read
            // in getIntentData.
            dataManager.start();
            dataManager.setListener(this);
            // Fills quoteData. If nothing matched, the header keeps its layout defaults, and
            // success will also ignore updates, because it returns early while quoteData is empty.
            this.getIntentData();
            if (quoteData.size() > 0) {
                  this.bindQuote();
            }
            //图表区
            if (chartPages.get(0) == null) {//默认加载分时
                  MultiDayChartView multiDayChartView = new MultiDayChartView.MultiDayChartBuilder().setChartType
                          ("one_minuter").setChartName(KLineUrls.getMoneyFlowUrl(currentCode)).setChartClass(MinuterEntity.class).setDataConverter(
                          new MinutesDataConverter()).build(this);
                  chartContainer.addView(multiDayChartView.getChartView());
                  chartPages.put(0,multiDayChartView);
            }
      }

      /**
       * Copies every latest row whose index-5 field equals the "category" extra into quoteData. If
       * the extra is missing, category.equals throws a NullPointerException; it is caught and
       * logged, and quoteData stays empty. If several rows match, they are appended one after
       * another, and bindQuote reads only the first row's positions.
       */
      public void getIntentData() {
            try {
                  String category = getIntent().getStringExtra("category");
                  List<List<String>> datas = dataManager.getLatestData();
                  for (int i = 0; i < datas.size(); i++) {
                        if (category.equals(datas.get(i).get(5))) {
                              quoteData.addAll(datas.get(i));
                        }

                  }
            } catch (Exception e) {
                  LogUtil.logError("CommonDetailsActivity -> : 获取intent异常 " + e.toString());
                  e.printStackTrace();
            }
      }


      /**
       * Reads the fixed positions of quoteData into the header and stores the code in currentCode.
       * A non-numeric change or percent field makes parseDouble throw, and nothing here catches
       * it.
       */
      private void bindQuote() {
            currentCode = quoteData.get(5);
            double len = Double.parseDouble(quoteData.get(8));
            double len_precent = Double.parseDouble(quoteData.get(9));
            // A change of zero or more gives pink, a negative change gives green. The status bar
            // and the header background always get the same colour.
            if (len >= 0) {
                  setStatusBarColor(R.color.pink);
                  landscapeContainer.setBackgroundColor(getResources().getColor(R.color.pink));
            } else {
                  setStatusBarColor(R.color.green);
                  landscapeContainer.setBackgroundColor(getResources().getColor(R.color.green));
            }
            unitText.setText(quoteData.get(5));
            // The ternary mixes a String with a double, so the result is an Object turned to text
            // by the + "". With a change of "1.2" it shows "+1.2"; with "-0.35" it shows "-0.35";
            // with "0" it shows "+0.0", since the parsed double prints with a decimal.
            increaseText.setText((len >= 0 ? "+" + len : len) + "");
            // Same sign rule for the percent: 0.5 becomes "+0.5%" and -2.1 becomes "-2.1%".
            increasePercentText.setText((len_precent >= 0 ? "+" + len_precent : len_precent) + "%");
            nameText.setText("[南]" + quoteData.get(0));
            priceText.setText(quoteData.get(7));
      }


      @Override
      public void onClick(View v) {
            // Closes the landscape screen and returns to the activity beneath it.
            finish();
      }

      @Override
      protected void onResume() {
            super.onResume();
            if (dataManager != null) {
                  // Listener registration is restored here after onPause cleared it. On the first
                  // resume it repeats what initData already did.
                  dataManager.setListener(this);
            }
      }

      @Override
      protected void onPause() {
            if (dataManager != null) {
                  // Cleared before pausing, so pushes from the shared manager stop reaching a
                  // paused screen.
                  dataManager.setListener(null);
            }
            super.onPause();
      }

      @Override
      public void error(Exception e) {

      }

      @Override
      public void success(List<List<String>> datas) {
            if (datas != null && datas.size() > 0) {
                  for (int i = 0; i < datas.size(); i++) {
                        List<String> data = datas.get(i);
                        // This returns from the whole method rather than skipping one row, so with
                        // no bound quote the entire batch is ignored.
                        if(quoteData==null||quoteData.size()<=0){
                              return;
                        }
                        if (!TextUtils.isEmpty(quoteData.get(5))) {
                              // quoteData.get(5) equals currentCode once bindQuote has run, so
                              // only updates for the displayed instrument are applied.
                              if (data.get(5).equals(quoteData.get(5))) {
                                    if (quoteData != null) {
                                          if (quoteData.size() > 0) {
                                                // Cleared before addAll so that quoteData holds
                                                // exactly one row and the fixed indices in bindQuote
                                                // keep pointing at the new values.
                                                quoteData.clear();
                                          }
                                          quoteData.addAll(data);
                                          this.bindQuote();
                                    }
                              }
                        }
                  }

            }
      }


      @Override
      public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();

            this.hintMapView();
            switch (position) {
                  case 0://分时
                        // No null check here: page 0 is built in initData before any tab event can
                        // arrive.
                        chartPages.get(0).getChartView().setVisibility(View.VISIBLE);

                        break;
                  case 1://五日
                        if (chartPages.get(1) == null) {
                              // Five-day view: the same multi-day chart class as page 0, but with
                              // five-day entities and MinutesKLineParser as converter.
                              MultiDayChartView _5MultiDayChartView = new MultiDayChartView.MultiDayChartBuilder().setChartType
                                      ("five_day").setChartName(KLineUrls.getMinutesUrl("getDay5PriceList.do?",currentCode)).setChartClass
                                      (FiveDayEntity.class).setDataConverter(
                                      new MinutesKLineParser()).build(this);
                              chartContainer.addView(_5MultiDayChartView.getChartView());
                              chartPages.put(1,_5MultiDayChartView);
                        }else{
                              chartPages.get(1).getChartView().setVisibility(View.VISIBLE);
                        }
                        break;
                  case 2://日K
                        if (chartPages.get(2) == null) {
                              // Daily candles use the KDay chart with a StringKLineParser. The
                              // weekly and monthly cases below differ from this one only in the
                              // URL and in the max-points value (20 here, 3 and 1 below).
                              KDayChartView chartView1 = new KDayChartView.KDayChartBuilder().setChartClass(KDayEntity.class)
                                      .setTotalCount(5)
                                      .setMaxPoints(20)
                                      .setChartName(KLineUrls.getPreDailyListUrl(currentCode))
                                      .setDataConverter(new StringKLineParser()).build
                                              (this);
                              chartContainer.addView(chartView1.getChartView());
                              chartPages.put(2,chartView1);
                        }else{
                              chartPages.get(2).getChartView().setVisibility(View.VISIBLE);
                        }

                        break;
                  case 3://周K
                        if (chartPages.get(3) == null) {
                              KDayChartView chartView1 = new KDayChartView.KDayChartBuilder().setChartClass(KDayEntity.class)
                                      .setTotalCount(5)
                                      .setMaxPoints(3)
                                      .setChartName(KLineUrls.getPreWeekListUrl(currentCode))
                                      .setDataConverter(new StringKLineParser()).build(this);
                              chartContainer.addView(chartView1.getChartView());
                              chartPages.put(3,chartView1);
                        }else{
                              chartPages.get(3).getChartView().setVisibility(View.VISIBLE);
                        }

                        break;
                  case 4://月K
                        if (chartPages.get(4) == null) {
                              KDayChartView chartView1 = new KDayChartView.KDayChartBuilder().setChartClass(KDayEntity.class)
                                      .setTotalCount(5)
                                      .setMaxPoints(1)
                                      .setChartName(KLineUrls.getPreMonthListUrl(currentCode))
                                      .setDataConverter(new StringKLineParser()).build(this);
                              chartContainer.addView(chartView1.getChartView());
                              chartPages.put(4,chartView1);
                        }else{
                              chartPages.get(4).getChartView().setVisibility(View.VISIBLE);
                        }
                        break;
                  case 5://1分
                        if (chartPages.get(5) == null) {
                              // Minute-level candles share one URL from getMinDefaultListUrl. Each
                              // interval from 1 to 30 minutes differs only in its converter class
                              // and in its total-count and max-points values.
                              KLineChartView chartView =
                                      new KLineChartView.KLineChartBuilder().setChartClass(KMinuterEntity.class)
                                              .setTotalCount(50).setMaxPoints(100)
                                              .setChartName(KLineUrls.getMinDefaultListUrl(currentCode)).setDataConverter(new
                                              DailyKLineParser()).build
                                              (this);
                              chartContainer.addView(chartView.getChartView());
                              chartPages.put(5,chartView);
                        }else{
                              chartPages.get(5).getChartView().setVisibility(View.VISIBLE);
                        }
                        break;
                  case 6://3分
                        if (chartPages.get(6) == null) {
                              KLineChartView chartView =
                                      new KLineChartView.KLineChartBuilder().setChartClass(KMinuterEntity.class)
                                              .setTotalCount(30).setMaxPoints(30)
                                              .setChartName(KLineUrls.getMinDefaultListUrl(currentCode)).setDataConverter(new
                                              KLineDataConverter()).build
                                              (this);
                              chartContainer.addView(chartView.getChartView());
                              chartPages.put(6,chartView);
                        }else{
                              chartPages.get(6).getChartView().setVisibility(View.VISIBLE);
                        }
                        break;
                  case 7://5分
                        if (chartPages.get(7) == null) {
                              KLineChartView chartView =
                                      new KLineChartView.KLineChartBuilder().setChartClass(KMinuterEntity.class)
                                              .setTotalCount(20)
                                              .setMaxPoints(20).setChartName(KLineUrls.getMinDefaultListUrl(currentCode))
                                              .setDataConverter(new
                                                      Aggregate5KLineParser()).build
                                              (this);
                              chartContainer.addView(chartView.getChartView());
                              chartPages.put(7,chartView);
                        }else{
                              chartPages.get(7).getChartView().setVisibility(View.VISIBLE);
                        }
                        break;
                  case 8://15分
                        if (chartPages.get(8) == null) {
                              KLineChartView chartView =
                                      new KLineChartView.KLineChartBuilder().setChartClass(KMinuterEntity.class)
                                              .setTotalCount(5)
                                              .setMaxPoints(8).setChartName(KLineUrls.getMinDefaultListUrl(currentCode))
                                              .setDataConverter(new
                                                      Aggregate15KLineParser()).build
                                              (this);
                              chartContainer.addView(chartView.getChartView());
                              chartPages.put(8,chartView);
                        }else{
                              chartPages.get(8).getChartView().setVisibility(View.VISIBLE);
                        }
                        break;
                  case 9://30分
                        if (chartPages.get(9) == null) {
                              KLineChartView chartView =
                                      new KLineChartView.KLineChartBuilder().setChartClass(KMinuterEntity.class)
                                              .setTotalCount(5)
                                              .setMaxPoints(4).setChartName(KLineUrls.getMinDefaultListUrl(currentCode))
                                              .setDataConverter(new Aggregate30KLineParser()).build(this);
                              chartContainer.addView(chartView.getChartView());
                              chartPages.put(9,chartView);
                        }else{
                              chartPages.get(9).getChartView().setVisibility(View.VISIBLE);
                        }
                        break;
                  //小时
                  case 10:// 1小时
                        // Tabs 10 to 13 are labelled 60, 120, 180 and 240 in tabTitles, and they
                        // pass 1 to 4 as the second argument of getPreHourListUrl. Apart from that
                        // they use identical builder settings, including setMaPeriod(33).
                        if (chartPages.get(10) == null) {
                              KDayChartView chartView2 = new KDayChartView.KDayChartBuilder().setChartClass(KDayEntity.class)
                                      .setTotalCount(5)
                                      .setMaxPoints(3)
                                      .setChartName(KLineUrls.getPreHourListUrl(currentCode, 1))
                                      .setDataConverter(new StringKLineParser())
                                      .setMaPeriod(33)
                                      .build(this);
                              chartContainer.addView(chartView2.getChartView());
                              chartPages.put(10,chartView2);
                        }else{
                              chartPages.get(10).getChartView().setVisibility(View.VISIBLE);
                        }
                        break;
                  case 11:// 2小时
                        if (chartPages.get(11) == null) {
                              KDayChartView chartView2 = new KDayChartView.KDayChartBuilder().setChartClass(KDayEntity.class)
                                      .setTotalCount(5)
                                      .setMaxPoints(3)
                                      .setChartName(KLineUrls.getPreHourListUrl(currentCode, 2))
                                      .setDataConverter(new StringKLineParser())
                                      .setMaPeriod(33)
                                      .build(this);
                              chartContainer.addView(chartView2.getChartView());
                              chartPages.put(11,chartView2);
                        }else{
                              chartPages.get(11).getChartView().setVisibility(View.VISIBLE);
                        }
                        break;
                  case 12:// 3小时
                        if (chartPages.get(12) == null) {
                              KDayChartView chartView2 = new KDayChartView.KDayChartBuilder().setChartClass(KDayEntity.class)
                                      .setTotalCount(5)
                                      .setMaxPoints(3)
                                      .setChartName(KLineUrls.getPreHourListUrl(currentCode, 3))
                                      .setDataConverter(new StringKLineParser())
                                      .setMaPeriod(33)
                                      .build(this);
                              chartContainer.addView(chartView2.getChartView());
                              chartPages.put(12,chartView2);
                        }else{
                              chartPages.get(12).getChartView().setVisibility(View.VISIBLE);
                        }
                        break;
                  case 13:// 4小时
                        if (chartPages.get(13) == null) {
                              KDayChartView chartView2 = new KDayChartView.KDayChartBuilder().setChartClass(KDayEntity.class)
                                      .setTotalCount(5)
                                      .setMaxPoints(3)
                                      .setChartName(KLineUrls.getPreHourListUrl(currentCode, 4))
                                      .setDataConverter(new StringKLineParser())
                                      .setMaPeriod(33)
                                      .build(this);
                              chartContainer.addView(chartView2.getChartView());
                              chartPages.put(13,chartView2);
                        }else{
                              chartPages.get(13).getChartView().setVisibility(View.VISIBLE);
                        }
                        break;
                  default:
                        break;
            }
      }

      /**
       * Sets every chart built so far to GONE. onTabSelected calls it first, so at most one chart
       * is visible at a time.
       */
      public void hintMapView(){
            for(int i : chartPages.keySet()){
                  chartPages.get(i).getChartView().setVisibility(View.GONE);

            }
      }


      /**
       * Nothing to do here, since onTabSelected hides all pages through hintMapView before showing
       * the new one.
       */
      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      /**
       * Left empty, so tapping the current tab again neither rebuilds nor reloads its chart.
       */
      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }


      public void initTabTextData() {
            tabTitles.add("分时");
            tabTitles.add("5日");
            tabTitles.add("日K");
            tabTitles.add("周K");
            tabTitles.add("月K");
            tabTitles.add("1分");
            tabTitles.add("3分");
            tabTitles.add("5分");
            tabTitles.add("15分");
            tabTitles.add("30分");
            tabTitles.add("60分");
            tabTitles.add("120分");
            tabTitles.add("180分");
            tabTitles.add("240分");
      }


      /**
       * Takes a colour resource id, not a colour value, and resolves it through
       * getResources().getColor. Window.setStatusBarColor exists only from Lollipop on, so older
       * devices skip the call and only the header background changes. Any exception is printed and
       * swallowed, so a colour failure never stops bindQuote.
       */
      private void setStatusBarColor(int color) {

            try {
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(getResources().getColor(color));
                  }
            } catch (Exception e) {
                  e.printStackTrace();
            }
      }
}
