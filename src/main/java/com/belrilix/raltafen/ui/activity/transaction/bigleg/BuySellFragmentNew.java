/*
 * Shows a buy/sell trading screen for one ware, places market, limit and condition orders, and
 * keeps the quote and holding panels current. The WareQuery and HoldingRequest callbacks write
 * into the views bound by init, so views must be bound before any request runs. onWareSelect is
 * the central refresh path, used by the ware dialog, pull-to-refresh and the fragment becoming
 * visible. While the fragment is visible, a background thread posts a tick to the main handler
 * every DURATION ms to re-query the ware. Holdings are re-queried only when the last holdings
 * reply had an entry for the current ware. Order buttons go through goBuy, which validates the
 * quantity and then branches on mState to the matching confirmation dialog and order placer.
 */
package com.belrilix.raltafen.ui.activity.transaction.bigleg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.NanHoldBean;
import com.belrilix.raltafen.bean.WareBean;
import com.belrilix.raltafen.kline.bean.MinuterEntity;
import com.belrilix.raltafen.kline.chart.MinuteChartView;
import com.belrilix.raltafen.kline.chart.SingleMinuteChartBase;
import com.belrilix.raltafen.kline.parser.MinutesDataConverter;
import com.belrilix.raltafen.kline.api.KLineUrls;
import com.belrilix.raltafen.trade.data.PriceFormat;
import com.belrilix.raltafen.trade.data.WareNames;
import com.belrilix.raltafen.trade.order.ConditionOrderRequest;
import com.belrilix.raltafen.trade.order.HoldingRequest;
import com.belrilix.raltafen.trade.order.MarketOrderPlacer;
import com.belrilix.raltafen.trade.order.OrderPlacer;
import com.belrilix.raltafen.trade.order.WareQuery;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.home.KDetailsActivity;
import com.belrilix.raltafen.ui.activity.transaction.purchase.BuyConditionDialog;
import com.belrilix.raltafen.ui.activity.transaction.purchase.BuyLimitDialog;
import com.belrilix.raltafen.ui.activity.transaction.purchase.BuyMarketDialog;
import com.belrilix.raltafen.ui.activity.transaction.purchase.InputPriceLayout;
import com.belrilix.raltafen.ui.activity.transaction.purchase.PurchasePriceItem;
import com.belrilix.raltafen.ui.activity.transaction.purchase.SelectionDialog;
import com.belrilix.raltafen.ui.activity.transaction.purchase.TextFlyHelper;
import com.belrilix.raltafen.ui.activity.transaction.sell.DealConditionLayout;
import com.belrilix.raltafen.ui.activity.transaction.sell.InputNumLayout;
import com.belrilix.raltafen.ui.activity.transaction.sell.OrderLayout;
import com.belrilix.raltafen.ui.fragment.TradeFragment;
import com.raltafen.util.LogUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.PtrClassicDefaultHeader;
import com.belrilix.raltafen.widget.PtrFrameLayout;
import com.belrilix.raltafen.widget.PtrHandler;
import com.belrilix.raltafen.widget.dialog.InsufficientFundsDialog;
import com.belrilix.raltafen.widget.dialog.PriceRangeDialog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**
 * Acts as the click listener for every clickable view bound in init, and as the ware-selection
 * listener handed to SelectionDialog.
 */
public class BuySellFragmentNew extends BaseTradeFragment implements View.OnClickListener, SelectionDialog.OnWareSelectListener {

    /**
     * Latest quote from a successful ware query. It stays null until the first success, and goBuy
     * does nothing while it is null. Its maxBQty and maxSQty strings are parsed as ints when an
     * order is checked.
     */
    private WareBean mWareBean;                         // 当前品种数据

    /**
     * 刷新框架
     */
    private PtrFrameLayout mParentView;
    /**
     * Default pull header. It is also registered as the frame's UI handler, so one object both
     * draws the header and receives the refresh state changes.
     */
    private PtrClassicDefaultHeader mPtrHeaderView;

    /**
     * 头部
     */
    private View selectionsDialog;                      // 选择品种对话框
    /**
     * Shows mWareNameCurrent. It is set only in onWareSelect.
     */
    private TextView mTvMetalSelected;                  // 品种名称

    /**
     * item 信息
     */
    private TextView mTvNewPrice;                       // 最新价格
    private TextView mTvRaiseLose;                      // 涨跌
    private TextView mTvRaiseLoseF;                     // 涨跌幅度
    /**
     * Latest-price text in the market layout. goBuyMarket reads its text back as the price shown
     * in the market confirmation dialog.
     */
    private TextView mTvPriceNew;
    private TextView mTvLitmit;                         // 限制价格
    /**
     * Host view group passed to TextFlyHelper when a price level is clicked outside market mode.
     */
    private RelativeLayout mAnimationContainer;         // 飞字动画的容器

    /**
     * 功能选择
     */
    private View mMarketLayout;                         // 市价下单布局
    /**
     * Price entry used by limit and condition orders. getPrice returning 0 is treated as "no price
     * entered".
     */
    private InputPriceLayout mInputPrice;               // 输入价格布局
    private View mLimitLayout;                          // 限价时显示的涨跌停布局
    /**
     * Condition-order panel. Its min and max come from the ware's limitDown and limitUp, and
     * goBuyCondition checks the condition price against them.
     */
    private DealConditionLayout mConditionLayout;       // 条件单件布局

    /**
     * 选择委托买卖价格
     */
    private PurchasePriceItem mSele5;
    /**
     * Ten depth levels: sale 5..1 and buy 1..5. Each is filled from the matching price and
     * quantity fields of the ware reply and reacts to clicks only outside market mode.
     */
    private PurchasePriceItem mSele4;
    private PurchasePriceItem mSele3;
    private PurchasePriceItem mSele2;
    private PurchasePriceItem mSele1;
    private PurchasePriceItem mBuy1;
    private PurchasePriceItem mBuy2;
    private PurchasePriceItem mBuy3;
    private PurchasePriceItem mBuy4;
    private PurchasePriceItem mBuy5;
    private TextView tvMaxNumBuy;                   // 最大可买
    private TextView tvMaxNumSell;                  // 最大可卖
    /**
     * Order quantity entry. goBuy rejects a quantity of 0 before any other check.
     */
    private InputNumLayout mInputNum;

    /**
     * 订单类型选择
     */
    private OrderLayout mOrderLayout;               // 订单布局

    /**
     * 持仓
     */
    private View mLayoutHold;
    /**
     * The holding panel fields below are filled only by the holdings callback.
     */
    private TextView tvHoldPriceAverage;            // 留仓均价
    private TextView tvHoldPriceStop;               // 平仓
    private TextView tvHoldFlag;
    private TextView tvHoldNumber;                  // 持仓手数
    private TextView tvHoldProfitFloat;             // 持仓浮动盈亏

    /**
     * 当前选择状态
     */
    private static final int STATE_1_MARKET = 1;       // 当前为市价下单模式
    private static final int STATE_2_LIMIT = 2;        // 当前为限价下单式
    private static final int STATE_3_CONDITION = 3;    // 当前为条件下单模式
    /**
     * Starts in market mode, matching the radio button that initBuySelector checks.
     */
    private int mState = STATE_1_MARKET;              //设置默认为市价下单

    /**
     * 颜色
     */
    private int mColorRed;
    /**
     * Resolved once in init. Red marks a non-negative change or positive profit; green marks the
     * other cases.
     */
    private int mColorGreen;

    /**
     * 网络
     */
    private HoldingRequest engineHold;
    /**
     * Builds the holdings client and its callback. The callback writes the holding views and
     * isHasDataHold, which the polling loop reads.
     */
    private void initEngineHold(){
        // 持仓数据
        engineHold = new HoldingRequest();
        engineHold.setCallback(new HoldingRequest.HoldingCallback() {

            @Override
            public void onSuccess(List<NanHoldBean> holdList) {
                LogUtil.logErrorWithTag("data","BuySellFragmentNew - - 持仓");
                // Scans the list for the first entry whose wareId equals the current ware. It
                // fills the panel from that entry and returns, so later entries are ignored. An
                // empty list or no match falls through to hide the panel.
                int i = 0;
                for (; i < holdList.size(); i++) {
                    NanHoldBean bean = holdList.get(i);
                    if (!WareNames.currentWareId.equals(bean.wareId)) continue;
                    isHasDataHold = true;
                    mLayoutHold.setVisibility(View.VISIBLE);
                    // A positive goodSum is shown as a buy holding, using goodSum and the buy
                    // average price. Zero or a negative goodSum is shown as a sell holding, using
                    // rhNumber and the sell average price.
                    if (bean.goodSum > 0) {
                        tvHoldFlag.setBackgroundResource(R.drawable.order_buyorsale_bg_red);
                        tvHoldFlag.setText("买");
                        tvHoldNumber.setText(Html.fromHtml(bean.goodSum + "<font color='#ff0000'>手</font>"));
                        tvHoldPriceAverage.setText(bean.bAvgPrice + "");
                        tvHoldPriceStop.setText(PriceFormat.adjustPrice(true,bean.bAvgPrice));
                    } else {
                        tvHoldFlag.setBackgroundResource(R.drawable.order_buyorsale_bg_green);
                        tvHoldFlag.setText("卖");
                        tvHoldNumber.setText(Html.fromHtml(bean.rhNumber + "<font color='#ff0000'>手</font>"));
                        tvHoldPriceAverage.setText(bean.sAvgPrice + "");
                        tvHoldPriceStop.setText(PriceFormat.adjustPrice(false,bean.sAvgPrice));
                    }
                    // Only a strictly positive consultFlat gets an explicit plus sign and red
                    // colour. For example, consultFlat 12.5 and flatScale 1.2 give "+12.5" and
                    // "+(1.2)%" on two lines. Zero or a negative value is printed as-is in green.
                    if (bean.consultFlat > 0) {
                        tvHoldProfitFloat.setTextColor(mColorRed);
                        tvHoldProfitFloat.setText("+" + bean.consultFlat + "\n+" + "(" + bean.flatScale + ")%");
                    } else {
                        tvHoldProfitFloat.setTextColor(mColorGreen);
                        tvHoldProfitFloat.setText(bean.consultFlat + "\n" + "(" + bean.flatScale + ")%");
                    }
                    return;
                }
                // No entry for the current ware: clearing the flag also stops the polling loop
                // from re-requesting holdings.
                isHasDataHold = false;
                mLayoutHold.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String msg) {
                // A failure also clears the flag and hides the panel. A toast is shown only when
                // the message is non-empty.
                isHasDataHold = false;
                mLayoutHold.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(msg)) ToastUtils.showShort(msg);
            }
        });

    }

    /**
     * Quote client. It is created in onCreateView, or lazily by requestDataWare if it is still
     * null.
     */
    private WareQuery engineWare;
    /**
     * Builds the quote client. A successful reply replaces mWareBean and pushes every quote field
     * into the header, the price inputs, the max-quantity labels and the ten depth levels.
     */
    private void initEngineWare(){
        // 品种数据
        engineWare = new WareQuery();
        engineWare.setListener(new WareQuery.WareQueryCallback() {

            @Override
            public void onResult(boolean success, String msg, WareBean ware) {
                LogUtil.logErrorWithTag("data","BuySellFragmentNew - - 品种");
                if (success) {
                    mWareBean = ware;
                    mTvNewPrice.setText(PriceFormat.formatAmount(ware.newPrice));
                    // Passes the ware's setPrice to the price input as the previous reference
                    // price before loading the new price into it.
                    mInputPrice.setPriceYestoday(ware.setPrice);
                    mInputPrice.updatePrice(ware.newPrice+"");
                    // The change value is parsed through its string form. A value that is not
                    // numeric text makes Float.parseFloat throw inside the callback.
                    float raiseLose = Float.parseFloat(ware.raiseLose+"") ;
                    String raiseLoseF = PriceFormat.formatAmount(ware.raiseLoseF) ;
                    // Zero counts as a rise here, so an unchanged price is shown red with a
                    // leading "+".
                    if (raiseLose>=0){
                        mTvNewPrice.setTextColor(mColorRed);
                        mTvPriceNew.setTextColor(mColorRed);
                        mTvRaiseLose.setText("+"+ware.raiseLose);
                        mTvRaiseLose.setTextColor(mColorRed);
                        mTvRaiseLoseF.setText("+"+raiseLoseF + "%");
                        mTvRaiseLoseF.setTextColor(mColorRed);
                    }else if (raiseLose < 0){
                        mTvNewPrice.setTextColor(mColorGreen);
                        mTvPriceNew.setTextColor(mColorGreen);
                        mTvRaiseLose.setText(""+ware.raiseLose);
                        mTvRaiseLose.setTextColor(mColorGreen);
                        mTvRaiseLoseF.setText(raiseLoseF + "%");
                        mTvRaiseLoseF.setTextColor(mColorGreen);
                    }
                    mTvPriceNew.setText(PriceFormat.formatAmount(ware.newPrice));
                    // The limit text is shown as "down~up", for example "3800~4200".
                    mTvLitmit.setText(ware.limitDown + "~" + ware.limitUp);
                    // The same limit range feeds both the limit price input and the condition
                    // panel. goBuyCondition checks the condition price against the panel's copy.
                    mInputPrice.setPriceLimit(ware.limitDown, ware.limitUp);
                    mConditionLayout.setPriceRange(ware.limitDown, ware.limitUp);
                    // The max quantities are shown with the number highlighted through
                    // Html.fromHtml. goBuy later parses the same strings as ints.
                    tvMaxNumBuy.setText(Html.fromHtml("最大可买 <font color=\"#F8D26C\">" + ware.maxBQty + "</font> 手"));
                    tvMaxNumSell.setText(Html.fromHtml("最大可卖 <font color=\"#F8D26C\">" + ware.maxSQty + "</font> 手"));
                    mInputNum.setMaxNum(ware.maxBQty);
                    mInputNum.setMaxNum(ware.maxSQty);
                    // Each depth level receives the ware's setPrice together with its own price
                    // and quantity.
                    mBuy1.updatePrice(ware.setPrice, ware.buyPrice1, ware.buyQty1);
                    mBuy2.updatePrice(ware.setPrice, ware.buyPrice2, ware.buyQty2);
                    mBuy3.updatePrice(ware.setPrice, ware.buyPrice3, ware.buyQty3);
                    mBuy4.updatePrice(ware.setPrice, ware.buyPrice4, ware.buyQty4);
                    mBuy5.updatePrice(ware.setPrice, ware.buyPrice5, ware.buyQty5);
                    mSele1.updatePrice(ware.setPrice, ware.salePrice1, ware.saleQty1);
                    mSele2.updatePrice(ware.setPrice, ware.salePrice2, ware.saleQty2);
                    mSele3.updatePrice(ware.setPrice, ware.salePrice3, ware.saleQty3);
                    mSele4.updatePrice(ware.setPrice, ware.salePrice4, ware.saleQty4);
                    mSele5.updatePrice(ware.setPrice, ware.salePrice5, ware.saleQty5);
                } else {
                    // On failure the message is toasted, and mWareBean and the views keep their
                    // previous values.
                    ToastUtils.showShort(msg);
                }
            }
        });
    }

    /**
     * k图
     */
    private LinearLayout mMinuterChartContainer;
    /**
     * Minute chart. onWareSelect swaps its source name when the ware changes.
     */
    private MinuteChartView chartDelegate;

    // 定时器
    private boolean isNeedData = true;              // 是否需要数据
    private Thread mThreadDeal;                     // 定时刷新线程
    /**
     * Poll interval in milliseconds, so one tick runs every 3 seconds.
     */
    private int DURATION = 3000;                    // 定时间隔
    /**
     * Main-thread handler that the polling thread posts to, so that requests and view updates run
     * on the UI thread.
     */
    private Handler mHandler = RaltaFenApplication.getMainHandler();
    /**
     * Set by the holdings callback. It decides whether each poll tick also re-requests holdings.
     */
    private boolean isHasDataHold = false;          // 是否含有持仓数据

    /**
     * Shown in dialogs and the header. onWareSelect replaces it with the display name of the
     * chosen code.
     */
    private String mWareNameCurrent = "[南]白银10gAG";               // 当前品种名称
    @Nullable
    @Override public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.deal_layout_new, container, false);
        init(view);
        initEngineHold();
        initEngineWare();
        try {
            int a = 1/0 ;
        } catch (Exception e){
            LogUtil.logErrorWithTag("bigleg","出现了异常...");
            CrashReport.postCatchedException(e );
        }

        return view;
    }

    /**
     * Resolves colours, binds every view, and wires the click listeners, the order-mode selector,
     * the chart and pull-to-refresh. initBuySelector runs after the mode layouts are bound because
     * its first check calls hideBuyLayout.
     */
    private void init(final View view) {
        mColorRed = mContext.getResources().getColor(R.color.trade_red);
        mColorGreen = mContext.getResources().getColor(R.color.trade_green);
        /**************** 头部 ****************/
        selectionsDialog = view.findViewById(R.id.deal_selections_dialog);
        mTvMetalSelected = (TextView) view.findViewById(R.id.deal_metal_selected);
        // Toggles the minute-chart container in onClick.
        view.findViewById(R.id.deal_show_k_map).setOnClickListener(this);

        /**************** 初始化k图 ****************/
        initChartView(view);

        /**************** item信息 ****************/
        mTvNewPrice = (TextView) view.findViewById(R.id.deal_price_current);
        mTvRaiseLose = (TextView) view.findViewById(R.id.deal_raise_lose);
        mTvRaiseLoseF = (TextView) view.findViewById(R.id.deal_raise_lose_f);

        /**************** 各种下单模式布局 ****************/
        //------- 市价下单
        mMarketLayout = view.findViewById(R.id.deal_market_layout);
        mTvPriceNew = (TextView) view.findViewById(R.id.deal_price_new);
        mAnimationContainer = (RelativeLayout) view.findViewById(R.id.deal_animation_container);
        //------- 限价下单
        mInputPrice = (InputPriceLayout) view.findViewById(R.id.deal_input_price);
        mLimitLayout = view.findViewById(R.id.deal_limit_layout);
        mTvLitmit = (TextView) view.findViewById(R.id.deal_limit);
        //------- 条件单
        mConditionLayout = (DealConditionLayout) view.findViewById(R.id.deal_condition_layout);
        //------- 选择模式
        initBuySelector(view);


        /**************** 输入框 ****************/
        mInputNum = (InputNumLayout) view.findViewById(R.id.deal_input_num);

        /**************** 卖出价格 ****************/
        mSele5 = (PurchasePriceItem) view.findViewById(R.id.deal_sale_5);
        mSele4 = (PurchasePriceItem) view.findViewById(R.id.deal_sale_4);
        mSele3 = (PurchasePriceItem) view.findViewById(R.id.deal_sale_3);
        mSele2 = (PurchasePriceItem) view.findViewById(R.id.deal_sale_2);
        mSele1 = (PurchasePriceItem) view.findViewById(R.id.deal_sale_1);
        /**************** 买入价格 ****************/
        mBuy1 = (PurchasePriceItem) view.findViewById(R.id.deal_buy_1);
        mBuy2 = (PurchasePriceItem) view.findViewById(R.id.deal_buy_2);
        mBuy3 = (PurchasePriceItem) view.findViewById(R.id.deal_buy_3);
        mBuy4 = (PurchasePriceItem) view.findViewById(R.id.deal_buy_4);
        mBuy5 = (PurchasePriceItem) view.findViewById(R.id.deal_buy_5);

        /**************** 订单 ****************/
        mOrderLayout = (OrderLayout) view.findViewById(R.id.deal_order);


        // 点击事件
        selectionsDialog.setOnClickListener(this);
        mSele5.setOnClickListener(this);
        mSele4.setOnClickListener(this);
        mSele3.setOnClickListener(this);
        mSele2.setOnClickListener(this);
        mSele1.setOnClickListener(this);
        mBuy1.setOnClickListener(this);
        mBuy2.setOnClickListener(this);
        mBuy3.setOnClickListener(this);
        mBuy4.setOnClickListener(this);
        mBuy5.setOnClickListener(this);

        View buttonBuy = view.findViewById(R.id.button_buy);
        View buttonSell = view.findViewById(R.id.button_sell);
        buttonBuy.setOnClickListener(this);
        buttonSell.setOnClickListener(this);


        /**************** 最大可买可卖 ****************/
        tvMaxNumBuy = (TextView) view.findViewById(R.id.max_num_buy);
        tvMaxNumSell = (TextView) view.findViewById(R.id.max_num_sell);

        /**************** 持仓信息 ****************/
        tvHoldFlag = (TextView) view.findViewById(R.id.item_flag);
        tvHoldNumber = (TextView) view.findViewById(R.id.item_number) ;
        tvHoldPriceAverage = (TextView) view.findViewById(R.id.item_price_average);
        tvHoldPriceStop = (TextView) view.findViewById(R.id.item_price_stop) ;
        tvHoldProfitFloat = (TextView) view.findViewById(R.id.item_profit_float);
        mLayoutHold = view.findViewById(R.id.hold_layout);
        /**************** 刷新框架 ****************/
        mParentView = (PtrFrameLayout) view.findViewById(R.id.deal_fresh_head);
        // 使用默认的头部和handler
        mPtrHeaderView = new PtrClassicDefaultHeader(mContext);
        // Keys the stored last-refresh time by this class's name.
        mPtrHeaderView.setLastUpdateTimeKey(getClass().getName());
        mParentView.setHeaderView(mPtrHeaderView);
        mParentView.setPtrUIHandler(mPtrHeaderView);
        // 设置刷新控件
        mParentView.setPtrHandler(new PtrHandler() {
            /**
             * 检查可以刷新
             * @param frame
             * @param content
             * @param header
             * @return
             */
            @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the content is scrolled to the top.
                return content.getScrollY() <= 0;
            }

            /**
             * 开始刷新
             * @param frame
             */
            @Override public void onRefreshBegin(PtrFrameLayout frame) {
                // onWareSelect is declared to throw NullPointerException. Catching it here lets
                // the rest of the refresh still run.
                try {
                    onWareSelect(WareNames.currentWareId);
                } catch (NullPointerException e ){
                    e.printStackTrace();
                }
                // Refreshes the current order list. Holdings are then re-requested directly as
                // well as through onWareSelect.
                mOrderLayout.refreshCurrent();
                mInputPrice.setChangeEnable(true);
                requestDataHold();
                // The header is closed after a fixed 1000 ms, whether or not the requests have
                // returned.
                frame.postDelayed(new Runnable() {
                    @Override public void run() {
                        mParentView.refreshComplete();
                    }
                }, 1000);
            }
        });
    }

    /**
     * 初始化k线图
     * @param view
     */
    private void initChartView(View view){
        mMinuterChartContainer = (LinearLayout) view.findViewById(R.id.trade_line_chart_container2);
        chartDelegate = new MinuteChartView.MinuteChartBuilder()
                .setChartClass(MinuterEntity.class)
                .setDataConverter(new MinutesDataConverter())
                .setChartName(KLineUrls.getMoneyFlowUrl(WareNames.currentWareId))
                .build(mContext);
        chartDelegate.refresh();
        mMinuterChartContainer.addView(chartDelegate.getChartView());
        chartDelegate.setTapListener(new SingleMinuteChartBase.OnTapListener() {
            @Override
            public void onTap() {
                /* 启动新的Activity */
                Intent intent = new Intent(mContext, KDetailsActivity.class);
                intent.putExtra("category", WareNames.currentWareId);
                ((RaltafenActivity) mContext).startActivityForResult(intent, RaltafenActivity.KLINE_DETAILS_REQUEST);
            }
        });
    }

    /**
     * 选择下单模式
     * @param view
     */
    private void initBuySelector(View view){
        RadioGroup group = (RadioGroup) view.findViewById(R.id.tab_radio_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every tab change hides all mode layouts first, then shows only the ones the
                // chosen mode uses.
                hideBuyLayout();
                switch (checkedId) {
                    case R.id.tab_radio_button_1://市价下单
                        mState = STATE_1_MARKET;
                        mMarketLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.tab_radio_button_2://限价下单
                        mState = STATE_2_LIMIT;
                        mInputPrice.setVisibility(View.VISIBLE);
                        mLimitLayout.setVisibility(View.VISIBLE);
                        // Limit mode switches the order list to tab 0 and condition mode to tab 1.
                        // Market mode leaves the order tab unchanged.
                        mOrderLayout.setOrderTab(0);
                        break;
                    case R.id.tab_radio_button_3://条件下单
                        mState = STATE_3_CONDITION;
                        mConditionLayout.setVisibility(View.VISIBLE);
                        // Condition mode shows the price input and limit range as well as the
                        // condition panel, because goBuyCondition needs both an order price and a
                        // condition price.
                        mInputPrice.setVisibility(View.VISIBLE);
                        mLimitLayout.setVisibility(View.VISIBLE);
                        mOrderLayout.setOrderTab(1);
                        break;
                }
            }
        });
        group.check(R.id.tab_radio_button_1);
    }

    /**
     * 隐藏下下单模式的视图
     */
    private void hideBuyLayout() {
        mMarketLayout.setVisibility(View.GONE);
        mInputPrice.setVisibility(View.GONE);
        mLimitLayout.setVisibility(View.GONE);
        mConditionLayout.setVisibility(View.GONE);
    }

    /**
     * Price-level clicks act only in limit or condition mode. They call setChangeEnable(false) on
     * the price input and play the fly animation inside mAnimationContainer. onWareSelect and
     * pull-to-refresh set change-enable back to true.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deal_sale_5:
                if (mState != STATE_1_MARKET) {//市价下单状态,不起动价格变换
                    mInputPrice.setChangeEnable(false);
                    TextFlyHelper.playFlyAnimation(mContext, mAnimationContainer, mInputPrice.getEditText(), mSele5.getTextView());
                }
                break;
            case R.id.deal_sale_4:
                if (mState != STATE_1_MARKET) {//市价下单状态,不起动价格变换
                    mInputPrice.setChangeEnable(false);
                    TextFlyHelper.playFlyAnimation(mContext, mAnimationContainer, mInputPrice.getEditText(), mSele4.getTextView());
                }
                break;
            case R.id.deal_sale_3:
                if (mState != STATE_1_MARKET) {//市价下单状态,不起动价格变换
                    mInputPrice.setChangeEnable(false);
                    TextFlyHelper.playFlyAnimation(mContext, mAnimationContainer, mInputPrice.getEditText(), mSele3.getTextView());
                }
                break;
            case R.id.deal_sale_2:
                if (mState != STATE_1_MARKET) {//市价下单状态,不起动价格变换
                    mInputPrice.setChangeEnable(false);
                    TextFlyHelper.playFlyAnimation(mContext, mAnimationContainer, mInputPrice.getEditText(), mSele2.getTextView());
                }
                break;
            case R.id.deal_sale_1:
                if (mState != STATE_1_MARKET) {//市价下单状态,不起动价格变换
                    mInputPrice.setChangeEnable(false);
                    TextFlyHelper.playFlyAnimation(mContext, mAnimationContainer, mInputPrice.getEditText(), mSele1.getTextView());
                }
                break;
            case R.id.deal_buy_1:
                if (mState != STATE_1_MARKET) {//市价下单状态,不起动价格变换
                    mInputPrice.setChangeEnable(false);
                    TextFlyHelper.playFlyAnimation(mContext, mAnimationContainer, mInputPrice.getEditText(), mBuy1.getTextView());
                }
                break;
            case R.id.deal_buy_2:
                if (mState != STATE_1_MARKET) {//市价下单状态,不起动价格变换
                    mInputPrice.setChangeEnable(false);
                    TextFlyHelper.playFlyAnimation(mContext, mAnimationContainer, mInputPrice.getEditText(), mBuy2.getTextView());
                }
                break;
            case R.id.deal_buy_3:
                if (mState != STATE_1_MARKET) {//市价下单状态,不起动价格变换
                    mInputPrice.setChangeEnable(false);
                    TextFlyHelper.playFlyAnimation(mContext, mAnimationContainer, mInputPrice.getEditText(), mBuy3.getTextView());
                }
                break;
            case R.id.deal_buy_4:
                if (mState != STATE_1_MARKET) {//市价下单状态,不起动价格变换
                    mInputPrice.setChangeEnable(false);
                    TextFlyHelper.playFlyAnimation(mContext, mAnimationContainer, mInputPrice.getEditText(), mBuy4.getTextView());
                }
                break;
            case R.id.deal_buy_5:
                if (mState != STATE_1_MARKET) {//市价下单状态,不起动价格变换
                    mInputPrice.setChangeEnable(false);
                    TextFlyHelper.playFlyAnimation(mContext, mAnimationContainer, mInputPrice.getEditText(), mBuy5.getTextView());
                }
                break;
            case R.id.deal_selections_dialog: //品种选择
                (new SelectionDialog(mContext,this)).show() ;  // 对话框
                break;

            case R.id.deal_show_k_map://分时图
                // Toggles the chart between VISIBLE and GONE. Any other starting state counts as
                // hidden and becomes VISIBLE.
                if (mMinuterChartContainer.getVisibility() == View.VISIBLE) {
                    mMinuterChartContainer.setVisibility(View.GONE);
                } else {
                    mMinuterChartContainer.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.button_buy:
                // Buy and sell share goBuy. The boolean chooses side "B" or "S" and which max
                // quantity applies.
                goBuy(true);
                break;
            case R.id.button_sell:
                goBuy(false);
                break;

        }
    }

    /**
     * 品种选择
     * @param code
     * @throws NullPointerException
     */
    @Override public void onWareSelect(String code)  throws NullPointerException{
        WareNames.saveWare(getActivity(), code);
        mWareNameCurrent = WareNames.getWareDisplayName(code);
        mTvMetalSelected.setText(mWareNameCurrent);
        chartDelegate.setChartName(KLineUrls.getMoneyFlowUrl(code));
        requestDataWare();
        // 刷新持仓数据
        requestDataHold();
        // 刷新最新价格
        mInputPrice.setChangeEnable(true);
    }

    /**
     * 请求持仓信息
     */
    private void requestDataHold(){
        if (engineHold == null) initEngineHold();
        engineHold.requestHoldings();
    }

    /**
     * 请求品种信息
     */
    private void requestDataWare(){
        if (engineWare == null) initEngineWare();
        engineWare.queryWare(WareNames.currentWareId);
    }

    /**
     * Checks run in this order: quantity not 0, a quote present, quantity not above the side's
     * max. Only then does the order branch on mState. For example, with maxBQty "5" a buy of 6
     * opens the insufficient-funds dialog instead of ordering. Its transfer action switches the
     * parent TradeFragment to tab 2.
     */
    private void goBuy(boolean isBuy){
        int num = mInputNum.getNum();
        if (num == 0) {
            ToastUtils.showWarning(mContext, "数量不能为0");
            return;
        }

        if (mWareBean == null) return;
        String side = "";
        // Integer.parseInt throws if the max-quantity string is not an integer.
        int maxQty = 0 ;
        if (isBuy){
            side = "B" ;
            maxQty = Integer.parseInt(mWareBean.maxBQty) ;
        }else {
            side = "S" ;
            maxQty = Integer.parseInt(mWareBean.maxSQty) ;
        }
        if (num > maxQty) {
            new InsufficientFundsDialog(mContext, "您的可用资金不足,请及时转账", new InsufficientFundsDialog.OnTransferListener() {
                @Override public void onTransfer() {
                    ((TradeFragment) BuySellFragmentNew.this.getParentFragment()).setCurrentTab(2);
                }
            }).show();
            return;
        }
        // Any mState outside the three modes places nothing.
        switch (mState){   // 按照不同的模式下单
            case STATE_1_MARKET: // 市价
                goBuyMarket(num,side);
                break;
            case STATE_2_LIMIT: // 限价
                goBuyLimit(num,side);
                break;
            case STATE_3_CONDITION: // 条件单
                goBuyCondition(num,side);
                break;
            default:
                break ;
        }
    }

    /**
     * 市价订单
     * @param num
     */
    private void goBuyMarket(int num ,String side){
        String priceNew = mTvPriceNew.getText().toString() ;
        BuyMarketDialog dialog = new BuyMarketDialog(mContext);
        dialog.setOrderInfo(side, mWareNameCurrent, priceNew, "" + num);
        dialog.setListener(new BuyMarketDialog.BuyMarketListener() {
            @Override public void onConfirm(boolean isOK) {
                MarketOrderPlacer placer = MarketOrderPlacer
                        .getInstance();
                // The shared placer's listener is replaced on every order, so only the latest
                // listener receives results. A successful market order refreshes both holdings and
                // the entrust list.
                placer.setListener(new MarketOrderPlacer.MarketOrderCallback() {
                    @Override public void onResult(boolean success, String msg) {
                        if (success) {
                            ToastUtils.showSuccess(mContext, "委托成功");
                            requestDataHold();
                            mOrderLayout.refreshEntrust();
                        } else ToastUtils.showFailure(mContext, msg);
                    }
                });
                placer.placeMarketOrder(side, mWareBean.wareId, ""+num);
            }
        });
        dialog.show();
    }

    /**
     * 限价委托
     * @param num
     * @param side
     */
    private void goBuyLimit(int num,String side){
        float price = mInputPrice.getPrice();
        if (0 == price) {
            ToastUtils.showWarning(mContext, "请输入价格");
            return;
        }
        BuyLimitDialog dialog = new BuyLimitDialog(mContext);
        dialog.setOrderInfo(side, mWareBean.wareId, "" + price, "" + num);
        dialog.setListener(new BuyLimitDialog.BuyLimitListener() {
            @Override public void onConfirm(boolean isOK) {
                if (!isOK) return;
                // Reuses the shared OrderPlacer instance, replacing its listener before each
                // order.
                OrderPlacer placer = OrderPlacer.getInstance();
                placer.setListener(new OrderPlacer.OrderPlaceCallback() {
                    @Override public void onResult(boolean success, String msg) {
                        if (success) {
                            ToastUtils.showSuccess(mContext, "委托成功");
                            mOrderLayout.refreshEntrust();
                        } else ToastUtils.showFailure(mContext, msg);
                    }
                });
                placer.placeOrder(side, mWareBean.wareId, "" + price, "" + num);
            }
        });
        dialog.show();
    }

    /**
     * 条件单交易
     * @param num
     * @param side
     */
    private void goBuyCondition(int num ,String side){
        float price = mInputPrice.getPrice();
        if (0 == price){
            ToastUtils.showWarning(mContext,"请输入价格") ;
            return;
        }
        final String priceCondition = mConditionLayout.getPrice();
        // An empty or lone "." condition price is rejected before parsing, because
        // Float.parseFloat would throw on either.
        if (TextUtils.isEmpty(priceCondition) || ".".equals(priceCondition)) {
            ToastUtils.showWarning(mContext, "请您输入条件价格");
            return;
        } else if (Float.parseFloat(priceCondition) < mConditionLayout.getPriceMin() || Float.parseFloat(priceCondition) > mConditionLayout.getPriceMax()) {
            new PriceRangeDialog(mContext, "输入的价格需要在跌停价与涨停价之间["+mConditionLayout.getPriceMin()+","+mConditionLayout.getPriceMax()+"]").show();
            return;
        }
        final BuyConditionDialog dialog = new BuyConditionDialog(mContext);
        // The condition flag is read once and used in both the dialog and the request, so they
        // always agree.
        final String conditionFlag = mConditionLayout.getConditionFlag();
        dialog.setOrderInfo(side, mWareBean.wareId, conditionFlag, priceCondition,"" + price, "" + num);
        dialog.setListener(new BuyConditionDialog.ConfirmListener() {
            @Override public void onConfirm(boolean ok) {
                if (ok) {
                    ConditionOrderRequest req = ConditionOrderRequest.getInstance();
                    req.setListener(new ConditionOrderRequest.Callback2() {
                        @Override public void onResult(boolean success, String msg) {
                            if (success) {
                                ToastUtils.showSuccess(mContext, "委托成功");
                                mOrderLayout.refreshCondition();
                            } else ToastUtils.showFailure(mContext, msg);
                        }
                    });
                    req.placeOrder(side, mWareBean.wareId,  "" + price, "" + num,
                            priceCondition, conditionFlag);
                }
            }
        });
        dialog.show();
    }

    /**
     * Becoming visible re-selects the stored ware, refreshes current orders and starts polling.
     * Becoming hidden stops polling. Refreshing on show relies on init having bound the views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // 展示当前选择的品种
            onWareSelect(WareNames.currentWareId);
            // 刷新委托
            mOrderLayout.refreshCurrent();
            // 定时获取数据
            getDataEverySecond();
        }else {
            stopData();
        }
    }

    /**
     * 每3秒获取最新的数据
     */
    public void getDataEverySecond() {
        isNeedData = true;
        if (mThreadDeal == null || !mThreadDeal.isAlive()) {
            mThreadDeal = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isNeedData) {
                        SystemClock.sleep(DURATION);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is checked again on the main thread, so a stop between
                                // the sleep and the post skips this tick's requests.
                                if (isNeedData) {
                                    requestDataWare();
                                    if (isHasDataHold)requestDataHold();
                                }
                            }
                        });
                    }
                }
            });
            mThreadDeal.start();
        }
    }

    /**
     * 暂停刷新数据
     */
    public void stopData() {
        isNeedData = false;
    }

    @Override
    public void onDestroyView() {
        stopData();
        super.onDestroyView();
    }
}
