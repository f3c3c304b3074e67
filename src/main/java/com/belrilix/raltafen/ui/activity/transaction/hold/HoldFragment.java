/*
 * Runs the holdings tab of the trade screen. onCreateView binds the views and builds one
 * HoldingRequest and one FundRequest, then fires both once. Their callbacks write straight into
 * the list adapter and the summary TextViews. setUserVisibleHint starts or stops a background loop
 * that posts holdings requests through the shared handler, and the volatile isNeedData flag is the
 * only link between that loop and the UI. Each holdings result also recomputes total cost and
 * floating profit for the header.
 */
package com.belrilix.raltafen.ui.activity.transaction.hold;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.NanHoldBean;
import com.belrilix.raltafen.trade.data.PriceFormat;
import com.belrilix.raltafen.trade.order.FundRequest;
import com.belrilix.raltafen.trade.order.HoldingRequest;
import com.belrilix.raltafen.ui.activity.person.PersonAssetsActivity;
import com.belrilix.raltafen.ui.activity.transaction.bigleg.BaseTradeFragment;
import com.belrilix.raltafen.ui.activity.transaction.wallet.AccountSummary;
import com.belrilix.raltafen.ui.activity.transaction.wallet.HoldAdapter;
import com.belrilix.raltafen.ui.activity.transaction.wallet.finance.FinanceActivity;
import com.belrilix.raltafen.ui.activity.transaction.wallet.order.OrderActivity;
import com.belrilix.raltafen.ui.fragment.TradeFragment;
import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.widget.PtrClassicDefaultHeader;
import com.belrilix.raltafen.widget.PtrFrameLayout;
import com.belrilix.raltafen.widget.PtrHandler;

import java.util.List;

/**
 * Shows the holdings list and the fund summary. Both load on create, on pull-to-refresh, after a
 * quick close and on becoming visible again. While visible, holdings alone are re-requested every
 * DURATION ms.
 */
public class HoldFragment extends BaseTradeFragment implements View.OnClickListener {
    /**
     * Adapter behind the holdings list. Every successful holdings response replaces its data, and
     * it reports closed positions back through OnCloseSuccessListener.
     */
    private HoldAdapter mAdapterKeep;
    private TextView mTvCostTotal;
    private PtrFrameLayout mParentView;
    /**
     * Taken from the application in the constructor. The polling thread posts its request
     * runnables here instead of calling the requests from the worker thread.
     */
    private Handler mHandler;
    /**
     * The current polling thread. It is reused while still alive, so repeated visible hints never
     * run two loops at once.
     */
    private Thread mThreadDeal;
    /**
     * Milliseconds the polling loop sleeps between posts. With 3000, a holdings request is posted
     * about every 3 s.
     */
    private static int DURATION = 3000;
    private HoldingRequest engineHold;
    private FundRequest engineMoney;
    private TextView tvValueNet, tvValueTotal, tvHoldProfit, tvSafeRate,
            tvMoneyEnable;
    /**
     * The first visible hint only starts polling. Later visible hints also refresh funds and
     * holdings.
     */
    private boolean isFirst = true;
    /**
     * Written by getDataEverySecond and stopData and read by the polling thread. It is volatile so
     * the loop sees a false value after its current sleep and exits.
     */
    private volatile boolean isNeedData = true;

    public HoldFragment() {
        mHandler = RaltaFenApplication.getMainHandler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LogUtil.logErrorWithTag("bigleg", "HoldFragment - - - onCreateView()");
        View root = inflater.inflate(R.layout.hold_layout, container, false);
        // Views and the adapter must exist before any request goes out, because both callbacks
        // write into them.
        init(root);
        initEngineHold();
        initEngineMoney();
        requestAssetData();
        requestHoldData();
        return root;
    }

    private void init(View view) {
        View jumpAssets = view.findViewById(R.id.hold_jump_assets);
        tvValueNet = (TextView) view.findViewById(R.id.hold_value_net);
        tvValueTotal = (TextView) view.findViewById(R.id.hold_value_total);
        tvHoldProfit = (TextView) view.findViewById(R.id.hold_keep_profit);
        tvSafeRate = (TextView) view.findViewById(R.id.hold_safe_rate);
        tvMoneyEnable = (TextView) view
                .findViewById(R.id.hold_money_enable);
        View keepView = view.findViewById(R.id.hold_keep_enter_money);

        mTvCostTotal = (TextView) view.findViewById(R.id.hold_cost_total);
        ListView listKeep = (ListView) view.findViewById(R.id.hold_keep_listview);
        mAdapterKeep = new HoldAdapter(mContext);
        // After a position is closed from the list, funds and holdings are both reloaded so the
        // header and rows match the new state.
        mAdapterKeep.setOnCloseSuccessListener(new HoldAdapter.OnCloseSuccessListener() {
            @Override
            public void onCloseSuccess() {
                requestAssetData();
                requestHoldData();
            }
        });
        listKeep.setAdapter(mAdapterKeep);

        View jumpSuccess = view.findViewById(R.id.hold_jump_order_success);

        View jumpEntrust = view.findViewById(R.id.hold_jump_order_entrust);
        View jumpFinance = view.findViewById(R.id.hold_jump_finance);
        keepView.setOnClickListener(this);

        jumpAssets.setOnClickListener(this);
        jumpSuccess.setOnClickListener(this);
        jumpEntrust.setOnClickListener(this);
        jumpFinance.setOnClickListener(this);

        mParentView = (PtrFrameLayout) view.findViewById(R.id.deal_fresh_head);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(mContext);
        // The header stores its last-update time under this class name, separately from other
        // pull-to-refresh screens.
        header.setLastUpdateTimeKey(getClass().getName());
        mParentView.setHeaderView(header);
        mParentView.setPtrUIHandler(header);
        mParentView.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View headerView) {
                // A pull starts a refresh only when the content is scrolled to its top (scrollY 0
                // or less).
                return content.getScrollY() <= 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestAssetData();
                requestHoldData();
                // The spinner is closed after a fixed 1000 ms whether or not the two requests have
                // answered. Neither callback touches the header.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mParentView.refreshComplete();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Builds the holdings request. On success the adapter gets the new list and the totals are
     * recomputed. On failure only a log line is written, so the list keeps its previous contents.
     */
    private void initEngineHold() {
        LogUtil.logErrorWithTag("bigleg", "HoldFragment - - - initEngine()");
        engineHold = new HoldingRequest();
        engineHold.setCallback(new HoldingRequest.HoldingCallback() {

            @Override
            public void onSuccess(List<NanHoldBean> holds) {
                LogUtil.logErrorWithTag("data", "HoldFragment - - 持仓");
                mAdapterKeep.setHolds(holds);
                setKeepCostAndKeepProfit(holds);
            }

            @Override
            public void onFailure(String message) {
                LogUtil.logErrorWithTag("data", "HoldFragment - - 持仓 -- Fail");
            }

        });
    }

    /**
     * Builds the funds request. Its callback maps averagePrice to net value, quantity to total
     * assets, amount to available funds, and marketPrice times 100 to the risk rate. A rate above
     * 85 is red and anything else green, e.g. 0.5 gives 50 (green) and 0.95 gives about 95 (red).
     */
    private void initEngineMoney() {
        engineMoney = new FundRequest();
        engineMoney.setCallback(new FundRequest.FundCallback() {
            @Override
            public void onSuccess(AccountSummary summary) {
                LogUtil.logErrorWithTag("data", "HoldFragment - - 资金");
                tvValueNet.setText(summary.averagePrice + "");
                tvValueTotal.setText("总资产: " + summary.quantity);
                double rate = summary.marketPrice * 100;
                if (rate > 85) {
                    tvSafeRate.setTextColor(mContext.getResources().getColor(
                            R.color.common_red_color));
                } else {
                    tvSafeRate.setTextColor(mContext.getResources().getColor(
                            R.color.common_green_color));
                }
                tvSafeRate.setText(PriceFormat.formatAmount(rate) + "%");

                tvMoneyEnable.setText(summary.amount + "");
            }

            @Override
            public void onFailure(String message) {
                LogUtil.logErrorWithTag("data", "HoldFragment - - 资金 -- Fail");
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The two order entries open the same OrderActivity and differ only in the "order" extra,
        // 0 or 1. An unknown id does nothing.
        switch (v.getId()) {
            case R.id.hold_jump_assets://跳转资产
                intent = new Intent(mContext, PersonAssetsActivity.class);
                mContext.startActivity(intent);
                break;

            case R.id.hold_keep_enter_money://跳转入金
                ((TradeFragment) getParentFragment()).setCurrentTab(3);
                break;

            case R.id.hold_jump_order_success://跳转成交
                intent = new Intent(mContext, OrderActivity.class);
                intent.putExtra("order", 0);
                mContext.startActivity(intent);
                break;

            case R.id.hold_jump_order_entrust://跳转委托
                intent = new Intent(mContext, OrderActivity.class);
                intent.putExtra("order", 1);
                mContext.startActivity(intent);
                break;

            case R.id.hold_jump_finance:
                intent = new Intent(mContext, FinanceActivity.class);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * 资金请求
     */
    private void requestAssetData() {
        // The null guard lets any caller, such as setUserVisibleHint or a refresh path, request
        // funds without relying on onCreateView having built the request first.
        if (engineMoney == null) {
            initEngineMoney();
        }

        engineMoney.requestFund();
    }

    /**
     * 持仓请求
     */
    private void requestHoldData() {
        // Same lazy guard as requestAssetData. The polling loop calls this method repeatedly.
        if (engineHold == null) {
            initEngineHold();
        }

        engineHold.requestHoldings();
    }

    /**
     * 总浮盈=所有持仓的浮动盈亏之和。<br>
     * 总成本=各持仓的开仓均价 * 持仓数量之和（有B组持仓时按B组计算，否则按S组计算）。
     */
    private void setKeepCostAndKeepProfit(List<NanHoldBean> holds) {
        // Worked example: a hold with goodSum 2 and bAvgPrice 100 adds 200. A hold with goodSum 0,
        // rhNumber 3 and sAvgPrice 50 adds 150, for a cost of 350. Profit is the plain sum of
        // consultFlat. An empty list leaves both totals at 0.
        double totalCostPrice = 0;
        double totalProfitCount = 0;
        for (int i = 0; i < holds.size(); i++) {
            NanHoldBean token = holds.get(i);
            if (token.goodSum > 0) {
                totalCostPrice += token.bAvgPrice * token.goodSum;
            } else {
                totalCostPrice += token.sAvgPrice * token.rhNumber;
            }

            totalProfitCount += token.consultFlat;
        }

        String costTotal = String.format(
                "总成本<font color=\"#000000\"> %s </font>元",
                PriceFormat.formatAmount(totalCostPrice)
        );
        // Html.fromHtml lets only the amount take the black font colour inside the label.
        mTvCostTotal.setText(Html.fromHtml(costTotal));
        // The sign picks the style: a positive total gets a "+" prefix and red, a negative total
        // green, and exactly 0 the normal text colour.
        if (totalProfitCount > 0) {
            tvHoldProfit.setText("+"
                    + PriceFormat.formatAmount(totalProfitCount));
            tvHoldProfit.setTextColor(mContext.getResources().getColor(
                    R.color.common_red_color));
        } else if (totalProfitCount < 0) {
            tvHoldProfit.setText(PriceFormat
                    .formatAmount(totalProfitCount));
            tvHoldProfit.setTextColor(mContext.getResources().getColor(
                    R.color.common_green_color));
        } else {
            tvHoldProfit.setText(PriceFormat
                    .formatAmount(totalProfitCount));
            tvHoldProfit.setTextColor(mContext.getResources().getColor(
                    R.color.common_text_color));
        }
    }

    /**
     * The flag is set before the alive check. If the loop is still in its last sleep after a stop,
     * it simply keeps running and no second thread starts. Each pass sleeps DURATION and then
     * posts a runnable. That runnable checks the flag again, because stopData may run between the
     * post and its execution.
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
                                if (isNeedData) {
                                    requestHoldData();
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
     * Only clears the flag and does not interrupt. The loop ends after its current sleep, and any
     * runnable already posted skips its request.
     */
    public void stopData() {
        isNeedData = false;
    }

    @Override
    public void onDestroy() {
        // Stops polling so the loop does not keep posting requests for a destroyed fragment.
        stopData();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        // Becoming visible starts polling, and after the first time it also refreshes both
        // requests at once. Becoming hidden stops polling.
        if (isVisible) {
            getDataEverySecond();
            if (!isFirst) {
                //刷新持仓数据和资金数据
                requestAssetData();
                requestHoldData();
            }
            isFirst = false;
        } else {
            stopData();
        }
    }
}
