/*
 * Stop-profit and stop-loss entry screen for one held ware, set up from intent extras giving the
 * ware id, direction, held quantity and held price. Startup queries the ware; on success its
 * limit-up and limit-down prices are stored and only then are holdings requested, so updateHolding
 * always has the limits when it sets the ranges and default prices of the two StopInputPriceLayout
 * inputs. While the screen is resumed, a background loop re-requests holdings every 5 seconds;
 * pull-to-refresh re-queries the ware, which in turn refreshes holdings. Submitting opens a
 * confirmation dialog; confirming places the order and reloads the stop-order list.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.stop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.PriceFormat;
import com.belrilix.raltafen.trade.data.WareNames;
import com.belrilix.raltafen.trade.order.HoldingRequest;
import com.belrilix.raltafen.trade.order.StopOrderListRequest;
import com.belrilix.raltafen.trade.order.StopOrderRequest;
import com.belrilix.raltafen.trade.order.WareQuery;
import com.belrilix.raltafen.bean.NanHoldBean;
import com.belrilix.raltafen.bean.WareBean;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.transaction.sell.InputNumLayout;
import com.raltafen.util.LogUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.PtrClassicDefaultHeader;
import com.belrilix.raltafen.widget.PtrFrameLayout;
import com.belrilix.raltafen.widget.PtrHandler;

import java.util.List;

public class TradeStopActivity extends BaseActivity implements View.OnClickListener {

    private TextView buyOrSaleLabel;
    private TextView wareIdLabel;
    private TextView newPriceLabel;
    private TextView consultFlatLabel;
    private TextView flatScaleLabel;
    private TextView keepNumLabel;
    private TextView keepPriceLabel;
    private TextView recoveryPriceLabel;
    private CheckBox winCheckBox;
    private CheckBox loseCheckBox;
    private InputNumLayout numInputLayout;
    private StopInputPriceLayout winInputPrice;
    private TextView winNameLabel;
    private TextView winScaleText;
    private StopInputPriceLayout loseInputPrice;
    private TextView loseScaleText;
    private TextView loseNameLabel;
    private ListView holdingListView;
    private Handler mainHandler;

    private CompoundButton.OnCheckedChangeListener checkChangeListener;
    private View sureButton;

    private HoldingRequest holdingRequest;
    private WareQuery wareRequest;

    /**
     * Written on the main thread in onResume, onPause and onDestroy and read by the refresh
     * thread, hence volatile.
     */
    private volatile boolean refreshing = true;
    /**
     * Each loop thread checks that it is still the thread stored here, so starting a new loop
     * makes any older thread stop at its next check, even though refreshing is true again.
     */
    private volatile Thread refreshThread;
    private String wareId;
    private int keepNum;
    private double keepPrice;
    /* 上下限价格 */
    private double limitUp = 0, limitDown = 0;
    private String buyOrSale;
    /**
     * Latest price from holdings and the base for both scale percentages; it stays 0 until the
     * first holdings result.
     */
    private double currentPrice;

    private PtrFrameLayout refreshLayout;
    private PtrClassicDefaultHeader refreshHeader;

    // 红涨绿跌
    private int redColor;
    private int greenColor;

    /**
     * Refresh period in milliseconds, used as the sleep between holdings requests.
     */
    private int refreshIntervalMs = 5000;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.trade_stop_activity);
        redColor = getResources().getColor(R.color.common_red_color);
        greenColor = getResources().getColor(R.color.common_green_color);
        mainHandler = RaltaFenApplication.getMainHandler();

        Intent intent = getIntent();
        wareId = intent.getStringExtra("ware");
        buyOrSale = intent.getStringExtra("buyOrSal");
        // A missing quantity defaults to 0, which also becomes the maximum in the quantity input.
        keepNum = intent.getIntExtra("numKeep", 0);
        keepPrice = intent.getDoubleExtra("priceKeep", 0);
        bindStopViews();
        // Views are bound first because bindStopViews reads the extras just loaded; the requests
        // must exist before the ware query below uses wareRequest.
        initRequests();
        // 启动时主动刷新一次
        refreshWare();
        loadOrders();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    /**
     * 初始化网络请求
     */
    private void initRequests() {
        // 初始化持仓查询请求
        holdingRequest = new HoldingRequest();
        // Every holdings result, from startup, the ware chain or the timed loop, ends in
        // updateHolding.
        holdingRequest.setCallback(new HoldingRequest.HoldingCallback() {
            @Override
            public void onSuccess(List<NanHoldBean> holdings) {
                LogUtil.logErrorWithTag("data", "TradeStopActivity: - - 持仓 - ");
                updateHolding(holdings);
            }

            @Override
            public void onFailure(String code) {
                LogUtil.logErrorWithTag("data", "获取持仓数据失败" + code);
            }
        });
        // 初始化某个品种请求
        wareRequest = new WareQuery();
        // A failed ware query shows a toast and stops the chain, so no holdings are requested and
        // the price ranges stay as they were.
        wareRequest.setListener(new WareQuery.WareQueryCallback() {
            @Override
            public void onResult(boolean success, String message, WareBean bean) {
                LogUtil.logErrorWithTag("data", "TradeStopActivity: - - 品种 - ");
                if (success) {
                    applyLimits(bean);
                } else {
                    ToastUtils.showLong("获取金属数据失败;" + message);
                    LogUtil.logErrorWithTag("data", message);
                }
            }
        });
    }
    /**
     * 初始化布局
     */
    private void bindStopViews() {
        // 下拉的head
        refreshLayout = (PtrFrameLayout) findViewById(R.id.stop_fresh_head);
        // 顶部刷新
        refreshHeader = new PtrClassicDefaultHeader(this);
        // Keying the last-update time by class name keeps this screen's timestamp separate from
        // other pull headers.
        refreshHeader.setLastUpdateTimeKey(getClass().getName());
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.setPtrUIHandler(refreshHeader);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the content is scrolled to the top.
                return content.getScrollY() <= 0;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // After a one-second delay it re-queries the ware and ends the refresh animation
                // at once; completion does not wait for the query result.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //重新加载品种数据
                        refreshWare();
                        //结束刷新
                        refreshLayout.refreshComplete();
                    }
                }, 1000);
            }
        });

        View backView = findViewById(R.id.stop_back);
        View explainView = findViewById(R.id.stop_explain);
        buyOrSaleLabel = (TextView) findViewById(R.id.stop_buyOrSal);
        wareIdLabel = (TextView) findViewById(R.id.stop_wareId);
        newPriceLabel = (TextView) findViewById(R.id.stop_price_new);
        consultFlatLabel = (TextView) findViewById(R.id.stop_consultflat);
        flatScaleLabel = (TextView) findViewById(R.id.stop_flatscale);
        keepNumLabel = (TextView) findViewById(R.id.stop_num_keep);
        keepPriceLabel = (TextView) findViewById(R.id.stop_price_keep);
        recoveryPriceLabel = (TextView) findViewById(R.id.stop_price_recovery);
        numInputLayout = (InputNumLayout) findViewById(R.id.stop_input_num);
        winInputPrice = (StopInputPriceLayout) findViewById(R.id.stop_input_price_win);
        // These prefixes go in front of the range in each input's limit toast.
        winInputPrice.setTextToast("止盈触发价范围: ");
        winScaleText = (TextView) findViewById(R.id.stop_scale_win);
        winNameLabel = (TextView) findViewById(R.id.stop_now_win_name);
        loseInputPrice = (StopInputPriceLayout) findViewById(R.id.stop_input_price_lose);
        loseInputPrice.setTextToast("止损触发价范围: ");
        loseNameLabel = (TextView) findViewById(R.id.stop_now_lose_name);
        loseScaleText = (TextView) findViewById(R.id.stop_scale_lose);
        winCheckBox = (CheckBox) findViewById(R.id.stop_check_win);
        loseCheckBox = (CheckBox) findViewById(R.id.stop_check_lose);
        sureButton = findViewById(R.id.stop_sure);
        holdingListView = (ListView) findViewById(R.id.stop_listView);
        View emptyTextView = findViewById(R.id.stop_listView_empty);
        // The empty view shows until loadOrders sets an adapter with items.
        holdingListView.setEmptyView(emptyTextView);
        // 注册CheckBox选中事件，如果至少一项选中
        checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // The submit button is enabled exactly when at least one of the two boxes is
                // checked, whichever box changed.
                if (winCheckBox.isChecked() || loseCheckBox.isChecked()) {
                    sureButton.setEnabled(true);
                } else {
                    sureButton.setEnabled(false);
                }
            }
        };
        winCheckBox.setOnCheckedChangeListener(checkChangeListener);
        loseCheckBox.setOnCheckedChangeListener(checkChangeListener);

        // 根据买卖不同来设定
        if ("B".equals(buyOrSale)) {
            // For a buy, profit comes from a rise, shown red, and loss from a fall, shown green;
            // any other direction swaps both labels and colors.
            winNameLabel.setText("较当前价涨");
            loseNameLabel.setText("较当前价跌");
            winScaleText.setTextColor(redColor);
            loseScaleText.setTextColor(greenColor);
        } else {
            winNameLabel.setText("较当前价跌");
            loseNameLabel.setText("较当前价涨");
            winScaleText.setTextColor(greenColor);
            loseScaleText.setTextColor(redColor);
        }
        // 注册点击事件
        backView.setOnClickListener(this);
        explainView.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        // Price changes from stepping or focus loss in either input go straight into the matching
        // scale text.
        winInputPrice.setListener(new StopInputPriceLayout.PriceChangeListener() {
            @Override
            public void onPriceChanged(double price) {
                updateWinScale(price);
            }
        });

        loseInputPrice.setListener(new StopInputPriceLayout.PriceChangeListener() {
            @Override
            public void onPriceChanged(double price) {
                updateLoseScale(price);
            }
        });

        // 根据不同的进入事件来设置
        if ("B".equals(buyOrSale)) {
            buyOrSaleLabel.setText("买");
            buyOrSaleLabel.setBackgroundColor(getResources().getColor(R.color.common_red_color));
        } else {
            buyOrSaleLabel.setText("卖");
            buyOrSaleLabel.setBackgroundColor(getResources().getColor(R.color.common_green_color));
        }
        // 设置其他不变项
        wareIdLabel.setText(WareNames.getWareName(wareId) + wareId);
        // The held quantity and price come straight from the intent and do not change with
        // refreshes.
        keepNumLabel.setText(keepNum + "");
        keepPriceLabel.setText(keepPrice + "");
        recoveryPriceLabel.setText(PriceFormat.adjustPriceByDirection(buyOrSale, keepPrice));
        // The quantity input starts at the full held amount and is capped there.
        numInputLayout.setNum(keepNum + "");
        numInputLayout.setNumButton(3);
        // 设置最大数量
        numInputLayout.setMaxNum(keepNum);
    }

    /**
     * 刷新持仓信息，持仓中只用到了最新价，浮动点数，浮动比率
     */
    private void refreshHolding() {
        // Only the latest price and float fields from the result are used, through updateHolding.
        holdingRequest.requestHoldings();
    }

    /**
     * 刷新某个品种的信息
     */
    private void refreshWare() {
        wareRequest.queryWare(wareId);
    }

    /**
     * 更新持仓信息,
     * @param holds
     */
    private void updateHolding(final List<NanHoldBean> holds) {
        // An empty list changes nothing. Without a match on wareId the first entry is used, and if
        // several entries match, the last one wins.
        if (holds.size() == 0) {
            return;
        }
        NanHoldBean holdBean = holds.get(0);
        for (int i = 0; i < holds.size(); i++) {
            if (holds.get(i).wareId.equals(wareId)) {
                holdBean = holds.get(i);
            }
        }

        // 设置浮动点数，及浮动比率
        if (holdBean.consultFlat > 0) {
            newPriceLabel.setTextColor(redColor);
            consultFlatLabel.setTextColor(redColor);
            flatScaleLabel.setTextColor(redColor);
            consultFlatLabel.setText("+" + PriceFormat.formatAmount(holdBean.consultFlat));
            flatScaleLabel.setText("+" + PriceFormat.formatAmount(holdBean.flatScale) + "%");
        } else if (holdBean.consultFlat < 0) {
            newPriceLabel.setTextColor(greenColor);
            consultFlatLabel.setTextColor(greenColor);
            flatScaleLabel.setTextColor(greenColor);
            consultFlatLabel.setText(PriceFormat.formatAmount(holdBean.consultFlat));
            flatScaleLabel.setText(PriceFormat.formatAmount(holdBean.flatScale) + "%");
        } else {
            newPriceLabel.setTextColor(0xFFFFFFFF);
            consultFlatLabel.setTextColor(0xFFFFFFFF);
            flatScaleLabel.setTextColor(0xFFFFFFFF);
            consultFlatLabel.setText(PriceFormat.formatAmount(holdBean.consultFlat));
            flatScaleLabel.setText(PriceFormat.formatAmount(holdBean.flatScale) + "%");
        }

        // 设置最新价及，止盈止损范围等
        currentPrice = holdBean.newPrice;
        // The latest price label only takes a color from the sign branch above.
        newPriceLabel.setText(PriceFormat.formatAmount(holdBean.newPrice));

        // 设定止盈止损输入框值，及上下限
        if (buyOrSale.equals("B")) {
            // For a buy, the profit range runs from 0.01 above the latest price to limitUp and the
            // loss range from limitDown to 0.01 below it. Defaults are +1% and −0.5%; at a price
            // of 100 they are 101 and 99.5, and a sell uses 99 and 100.5. The ranges move with
            // every timed refresh, but the defaults only apply until the user touches an input.
            winInputPrice.setPriceRange(holdBean.newPrice + 0.01, limitUp);
            loseInputPrice.setPriceRange(limitDown, holdBean.newPrice - 0.01);
            winInputPrice.setPriceBuyOrSale(PriceFormat.formatAmount(currentPrice * 1.01));
            loseInputPrice.setPriceBuyOrSale(PriceFormat.formatAmount(currentPrice * 0.995));
        } else {
            winInputPrice.setPriceRange(limitDown, holdBean.newPrice - 0.01);
            loseInputPrice.setPriceRange(holdBean.newPrice + 0.01, limitUp);
            winInputPrice.setPriceBuyOrSale(PriceFormat.formatAmount(currentPrice * 0.99));
            loseInputPrice.setPriceBuyOrSale(PriceFormat.formatAmount(currentPrice * 1.005));
        }
        // 更新量度
        updateWinScale(winInputPrice.getPrice());
        // Both scales are recomputed from the current input text, which may be a default or the
        // user's own value.
        updateLoseScale(loseInputPrice.getPrice());
    }

    /**
     * 更新止盈量度
     * @param price
     */
    private void updateWinScale(double price) {
        // Percent is (price − currentPrice) / currentPrice × 100, e.g. 101 against 100 gives 1.
        // The "+" depends only on direction, not on the sign of the result. While currentPrice is
        // still 0 the double division gives infinity or NaN.
        if ("B".equals(buyOrSale)) {
            winScaleText.setText("+" + PriceFormat.formatAmount((price - currentPrice) / currentPrice * 100) + "%");
        } else {
            winScaleText.setText(PriceFormat.formatAmount((price - currentPrice) / currentPrice * 100) + "%");
        }
    }

    /**
     * 更新止损量度
     * @param price
     */
    private void updateLoseScale(double price) {
        // A buy's loss price sits below the latest price, so the result is negative and carries
        // its own minus sign; a sell's loss price sits above, so "+" is added.
        if ("B".equals(buyOrSale)) {
            loseScaleText.setText(PriceFormat.formatAmount((price - currentPrice) / currentPrice * 100) + "%");
        } else {
            loseScaleText.setText("+" + PriceFormat.formatAmount((price - currentPrice) / currentPrice * 100) + "%");
        }
    }

    /**
     * The holdings request is chained here so that limitUp and limitDown are set before
     * updateHolding uses them.
     */
    private void applyLimits(WareBean wareBean) {
        limitUp = wareBean.limitUp;
        limitDown = wareBean.limitDown;
        // 获取上下限后再请求持仓
        refreshHolding();
    }

    /**
     * 开启线程定时刷新
     */
    private void startRefreshLoop() {
        // The thread sleeps before each post, so the first timed refresh comes 5 seconds after
        // resume. When refreshing is cleared during a sleep, one more refresh is still posted
        // before the loop exits.
        refreshing = true;
        refreshThread = new Thread(new Runnable() {
            public void run() {
                // Both checks are needed: refreshing stops the loop on pause, and the identity
                // check stops an old loop once onResume has started a newer one.
                while (refreshing && refreshThread == Thread.currentThread()) {
                    SystemClock.sleep(refreshIntervalMs);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            refreshHolding();
                        }
                    });
                }
            }
        });
        refreshThread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stop_back:
                this.finishActivity();
                break;
            case R.id.stop_explain:
                // 止盈止损-说明
                Intent intent = new Intent(context, X5WebActivity.class);
                intent.putExtra("uri", "http://app.company.example/?r=show/zyzsshuoming");
                intent.putExtra("title", "止盈止损说明");
                startActivity(intent);
                break;
            // submitStop opens the confirmation dialog; the order itself is placed only from the
            // dialog.
            case R.id.stop_sure:
                // 完成下单按钮
                submitStop();
                break;
        }
    }

    /**
     * 提交订单
     */
    private void submitStop() {
        // 判断，至少一个CheckBox中的信息要填写才可以提交
        if (winCheckBox.isChecked() || loseCheckBox.isChecked()) {
            // An unchecked side shows "- -" in the dialog instead of a price and scale.
            String winPrice, losePrice, winScale, loseScale;
            winPrice = "- -";
            losePrice = "- -";
            winScale = "- -";
            loseScale = "- -";
            if (winCheckBox.isChecked()) {
                winPrice = winInputPrice.getPrice() + "";
                winScale = winScaleText.getText().toString();
            }
            if (loseCheckBox.isChecked()) {
                losePrice = loseInputPrice.getPrice() + "";
                loseScale = loseScaleText.getText().toString();
            }
            // 弹出的对话框中的信息，有是否填写的信息
            StopOrderDialog stopDialog = new StopOrderDialog(this, wareId, numInputLayout.getNum() + "", winPrice, winScale, losePrice, loseScale);
            // The order is placed only when the user confirms; placeOrder reads the inputs again
            // at that moment.
            stopDialog.setConfirmListener(new StopOrderDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    placeOrder();
                }
            });
            stopDialog.show();
        } else {
            ToastUtils.showLong("请勾选触发价");
        }
    }

    private void placeOrder() {
        // The request is a shared instance, so setting the listener replaces any previous one
        // before the order is sent.
        StopOrderRequest orderRequest = StopOrderRequest.getInstance();
        orderRequest.setListener(new StopOrderRequest.Callback2() {
            @Override
            public void onResult(boolean success, String message) {
                if (success) {
                    ToastUtils.showLong("下单成功");
                    // 下单成功，并刷新一次止盈止损
                    loadOrders();
                } else {
                    ToastUtils.showLong(message);
                }
            }
        });

        // An unchecked side is sent as "0"; a checked side sends getPrice() as a float string,
        // which is 0 for unparsable text.
        String winParam;
        if (winCheckBox.isChecked()) {
            winParam = winInputPrice.getPrice() + "";
        } else {
            winParam = "0";
        }
        String loseParam;
        if (loseCheckBox.isChecked()) {
            loseParam = loseInputPrice.getPrice() + "";
        } else {
            loseParam = "0";
        }
        orderRequest.placeOrder(wareId, winParam, loseParam, numInputLayout.getNum() + "");
    }

    private void loadOrders() {
        // A shared request whose listener is replaced on each call. Each success builds a new
        // adapter, and a successful cancel from the list calls this method again; a failure leaves
        // the current list in place.
        StopOrderListRequest listRequest = StopOrderListRequest.getInstance();
        listRequest.setListener(new StopOrderListRequest.Callback2() {
            @Override
            public void onResult(boolean success, List<StopOrderItem> itemList) {
                if (success) {
                    StopOrderAdapter orderAdapter = new StopOrderAdapter(TradeStopActivity.this, itemList);
                    orderAdapter.setCancelCallback(new StopOrderAdapter.CancelCallback() {
                        @Override
                        public void onCancelSuccess() {
                            loadOrders();
                        }
                    });
                    holdingListView.setAdapter(orderAdapter);
                }
            }
        });
        listRequest.queryStopOrders();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag ends the refresh loop after its current sleep.
        super.onDestroy();
        LogUtil.logErrorWithTag("data", "TradeStopActivity:  onDestroy()");
        // 停止刷新
        refreshing = false;
    }

    @Override
    protected void onPause() {
        // Stops the timed refresh while the screen is not in the foreground; onResume starts a new
        // loop.
        super.onPause();
        LogUtil.logErrorWithTag("data", "TradeStopActivity:  onPause()");
        // 停止刷新
        refreshing = false;
    }

    @Override
    protected void onResume() {
        // A new loop thread is created on every resume, and startup also reaches this point, so
        // the timed refresh runs from the first display on.
        super.onResume();
        LogUtil.logErrorWithTag("data", "TradeStopActivity:  onResume()");
        // 启动定时刷新持仓
        startRefreshLoop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each touch-down, focus moves to the pull layout, so a focused price input loses
        // focus: its keyboard hides and its value is clamped and reported. The event is still
        // dispatched normally afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //点击外部隐藏键盘
            if (!refreshLayout.isFocused()) {
                refreshLayout.requestFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

}
