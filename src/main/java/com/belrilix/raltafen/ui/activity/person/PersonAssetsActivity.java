/*
 * Shows the user's asset summary: net assets, available funds, margin, holding profit or loss, and
 * today's trades, plus two ring charts that split funds into available and margin shares. Three
 * requests run in a fixed chain, each started only from the success callback of the one before:
 * fund summary, then holdings, then today's deals. The available funds figure is stored in a field
 * by the first step and read by the holdings step, so the order matters. A failure at any step
 * shows its message and stops the chain, leaving the later sections blank.
 */
package com.belrilix.raltafen.ui.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.NanHoldBean;
import com.belrilix.raltafen.trade.data.PriceFormat;
import com.belrilix.raltafen.trade.order.FundRequest;
import com.belrilix.raltafen.trade.order.HoldingRequest;
import com.belrilix.raltafen.trade.order.TodayDealRequest;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.transaction.wallet.AccountSummary;
import com.belrilix.raltafen.ui.activity.transaction.wallet.order.OrderDeal;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.AsstesRoundView;

import java.util.List;

public class PersonAssetsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Angle in degrees where the first ring starts; the second ring starts where the first one
	 * ends.
	 */
	private int startAngle=-160;
	private TextView netAssetsView;
	private TextView enableMoneyView;	//可用资金
	private TextView securityMoneyView; //履约保证金
	private TextView bailMoneyView;	//交易保证金
	private TextView keepFlatView;	//持仓盈亏
	private TextView profitAllView; //盈亏
	private TextView dealNumView;		//总交易笔数
	private TextView dealMoneyView;
	private TextView dealTmpView;
	/**
	 * Cached between the chain steps so the holdings step can work out the available and margin
	 * shares.
	 */
	private double enableMoney;
	private double securityMoney;
	private TextView rightPercentView;
	private TextView leftPercentView;
	private TextView jumpView;

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.person_assets_layout);
		// Stores the caller's "constant" extra on the application object, with 0 when the extra is
		// absent.
		RaltaFenApplication.getApplication().gestureTag = getIntent().getIntExtra("constant", 0);
		bindAssetViews();
		// Starts the request chain; the later sections fill in only as each step succeeds.
		loadNetAssets();
	}

	AsstesRoundView roundView1,roundView2;
	private void bindAssetViews(){
		TextView assestTag = (TextView) findViewById(R.id.person_assets_jingzichang);
		TextView baseTitle = (TextView) findViewById(R.id.actionbar_title_center_text);
		ImageView backView = (ImageView) findViewById(R.id.actionbar_back_image);
		TextView hintView = (TextView) findViewById(R.id.actionbar_title_optional_add_tv);
		// Looks up the same view id as hintView, so the later VISIBLE and "说明" calls override the
		// GONE and the instructions text set just below.
		TextView rightView = (TextView) findViewById(R.id.actionbar_title_optional_add_tv);
		rightPercentView = (TextView) findViewById(R.id.person_assets_money_right);
		leftPercentView = (TextView) findViewById(R.id.person_assets_money_left);
		netAssetsView = (TextView) findViewById(R.id.person_assets_zichangzhi);
		enableMoneyView = (TextView) findViewById(R.id.person_assets_enable_money);
		securityMoneyView = (TextView) findViewById(R.id.person_assets_security_money);
		bailMoneyView = (TextView) findViewById(R.id.person_assets_bailmoney);
		keepFlatView = (TextView) findViewById(R.id.person_assets_keep_flat);
		profitAllView = (TextView) findViewById(R.id.assets_profit_all);
		dealNumView = (TextView) findViewById(R.id.assets_deal_num);
		dealMoneyView = (TextView) findViewById(R.id.assets_deal_money);
		dealTmpView = (TextView) findViewById(R.id.assets_deal_tmp);
		jumpView = (TextView) findViewById(R.id.assets_jump);
		hintView.setVisibility(View.GONE);
		hintView.setText(getResources().getString(R.string.instructions));
		backView.setVisibility(View.VISIBLE);
		baseTitle.setVisibility(View.VISIBLE);
		baseTitle.setText(getResources().getString(R.string.my_assets));
		backView.setOnClickListener(this);
		hintView.setOnClickListener(this);
		rightView.setVisibility(View.VISIBLE);
		rightView.setText("说明");
		rightView.setOnClickListener(this);
		jumpView.setOnClickListener(this);
		roundView1 = (AsstesRoundView)findViewById(R.id.person_assets_yuans1);
		roundView2 = (AsstesRoundView)findViewById(R.id.person_assets_yuans2);
		assestTag.setText("净资产");
	}

	@Override
	protected void initViews() {

	}

	//查询净资产
	private void loadNetAssets() {
		// First link of the chain; on success it hands off to showAssetsInfo, which starts the
		// holdings request.
		FundRequest fundRequest = new FundRequest();
		fundRequest.setCallback(new FundRequest.FundCallback() {
			@Override
			public void onSuccess(AccountSummary summary) {
				showAssetsInfo(summary);
			}

			@Override
			public void onFailure(String msg) {
				ToastUtils.showLong(msg);
			}
		});
		fundRequest.requestFund();
	}

	private void showAssetsInfo(AccountSummary summary) {
		// Fills the labels from the summary fields as named here: averagePrice as net assets,
		// amount as available funds, name as the trade margin text.
		netAssetsView.setText("" + summary.averagePrice);
		enableMoneyView.setText("" + summary.amount);
		// Must be set before loadHoldings runs, because showHoldings divides by a total that
		// includes this value.
		enableMoney = summary.amount;
		bailMoneyView.setText(summary.name);
		loadHoldings();
	}

	//查询持仓
	private void loadHoldings() {
		HoldingRequest request = new HoldingRequest();
		request.setCallback(new HoldingRequest.HoldingCallback() {
			@Override
			public void onSuccess(List<NanHoldBean> holdings) {
				showHoldings(holdings);
			}

			@Override
			public void onFailure(String msg) {
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.showLong(msg);
				}
			}
		});
		request.requestHoldings();
	}

	/**
	 * Builds the margin and share figures from the holdings, then always moves on to today's
	 * deals, whether or not there were any holdings.
	 */
	private void showHoldings(List<NanHoldBean> holds) {
		if (holds.size() > 0) {
			double flat = 0;
			double markVal = 0;
			for (int i = 0; i < holds.size(); i++) {
				NanHoldBean entity= holds.get(i);
				flat += entity.consultFlat;
				markVal += entity.consultMarkVal;
			}
			//保证金按市值的10%计
			double tmpSecM = markVal*0.1f;
			securityMoney = PriceFormat.roundPrice(tmpSecM);
			securityMoneyView.setText(PriceFormat.formatAmount(securityMoney));
			PriceFormat.showChange(this,keepFlatView,flat);
			float marginShare = 0;
			float availableShare = 0;
			try{
				// Example: available 1500 and margin 500 give a total of 2000, so the shares are
				// 0.75 and 0.25, shown as 75 and 25 percent.
				double total = enableMoney + securityMoney;
				availableShare = Float.parseFloat(PriceFormat.formatAmount(enableMoney / total));
				marginShare =  Float.parseFloat(PriceFormat.formatAmount(securityMoney / total));
				rightPercentView.setText(PriceFormat.formatAmount(availableShare * 100) + "%");
				leftPercentView.setText(PriceFormat.formatAmount(marginShare * 100) + "%");
			}catch (Exception e){
			}
			setPregress(availableShare, marginShare);
		}else {
			rightPercentView.setText("100%");
			leftPercentView.setText("0%");
			setPregress(0, 1);
		}
		loadOrders();
	}

	//查询今日交易
	private void loadOrders() {
		// Uses the shared instance from getInstance, so setting a callback here replaces any
		// callback set on it earlier.
		TodayDealRequest request = TodayDealRequest.getInstance();
		request.setCallback(new TodayDealRequest.TodayDealCallback() {
			@Override
			public void onSuccess(List<OrderDeal> results) {
				showOrders(results);
			}

			@Override
			public void onFailure(String msg) {
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.showShort(msg);
				}
			}
		});
		request.requestTodayDeals();
	}

	//今日交易
	private void showOrders(List<OrderDeal> list) {
		double quantitySum = 0;
		double amountSum = 0;
		double profit = 0; //盈亏
		for (int i = 0; i < list.size(); i++) {
			OrderDeal entity = list.get(i);
			amountSum += entity.amount;
			quantitySum += entity.quantity;
			// Example: count 2 and fee 100 give 200; with quantity 150, direction "B" adds 200 -
			// 150 = 50, and any other direction adds 150 - 200 = -50.
			double call = entity.count * entity.fee;
			if(!TextUtils.isEmpty(entity.orderNo) && !entity.direction.equals(entity.orderNo)){
				if ("B".equals(entity.direction)){
					profit += call - entity.quantity;
				}else {
					profit += entity.quantity - call;
				}
			}
		}
		PriceFormat.showChange(this,profitAllView,profit);
		dealNumView.setText("" + list.size());
		// The quantity total goes to the deal money label and the amount total goes to the other
		// label.
		dealMoneyView.setText(PriceFormat.formatAmount(quantitySum));
		dealTmpView.setText(PriceFormat.formatAmount(amountSum));
	}

	@Override
	protected void initData() {
		//圈颜色
		roundView1.setPaitColor(getResources().getColor(R.color.light_yellow_color));
		roundView2.setPaitColor(getResources().getColor(R.color.common_yellow_color));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			// The back arrow and the jump link both just close this screen.
			case R.id.actionbar_back_image:
				finishActivity();
				break;
			case R.id.actionbar_title_optional_add_tv:
                intent = new Intent(context, X5WebActivity.class);
                intent.putExtra("uri", "http://app.goldtrade.example/?r=show/zichanshuoming");
                intent.putExtra("title", "资产说明");
                startActivity(intent);
				break;
			case R.id.assets_jump:
				finishActivity();
				break;
		}
	}

	/**
	 * 设置进度条动画
	 */
	public void setPregress(final float availableShare, final float marginShare) {
		final int percent = (int) (availableShare*100);
		// The no-argument Handler binds to the Looper of the calling thread, so this method must
		// be called on a thread that has one. The ring updates then run on that thread.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int pr = msg.arg1;
				if(msg.what == 1){
					roundView1.setProgress(pr,startAngle);
				}else {
					roundView2.setProgress(pr-percent,startAngle+(360*availableShare));
				}
			}
		};
		new Thread(new Runnable() {
            private int progress = 0;
			@Override
			public void run() {
				while(true){
					SystemClock.sleep(10);
					Message msg = handler.obtainMessage();
					msg.arg1 = progress;
					if(progress <= percent){
						msg.what = 1;
					}else {
						msg.what = 2;
						// At step 101 the loop ends before sending, so the last message carries
						// 100.
						if(progress > 100){
							break;
						}
					}
					progress++;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}


	@Override
	protected void onResume() {
		// Paired with StatService.onPause below so the statistics library sees each visit to this
		// page start and end.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
