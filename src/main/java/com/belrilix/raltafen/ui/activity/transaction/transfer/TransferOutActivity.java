/*
 * Shows the withdrawal rules page with three figures taken from the trade user: the withdrawable
 * amount, the net asset value, and the difference between them as the amount that cannot be
 * withdrawn. The action bar shows a title and a back button that closes the page.
 */
package com.belrilix.raltafen.ui.activity.transaction.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserTradeBean;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;

import java.text.DecimalFormat;

/**
 * 出金规则说明页面
 *
 */
public class TransferOutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.transfer_out_activity);
	}

	@Override
	protected void initViews() {
		initActionBar();
		TextView enableOutMoneyText = (TextView) findViewById(R.id.transfer_out_enable_out_money);
		TextView notOutMoneyText = (TextView) findViewById(R.id.transfer_out_not_out_money);
		TextView assetNetText = (TextView) findViewById(R.id.transfer_out_assetnet_value);

		// 计算当前可出金金额和不可提出金额
		UserTradeBean userTrade = RaltaFenApplication.getTradeUser();
		// Both values are shown as the raw strings stored on the trade user; only the derived
		// figure is reformatted.
		enableOutMoneyText.setText(userTrade.enableOutMoney);
		assetNetText.setText(userTrade.assetNetValue);
		double assetNet = Double.parseDouble(userTrade.assetNetValue);
		double enableOut = Double.parseDouble(userTrade.enableOutMoney);
		DecimalFormat df = new DecimalFormat("0.00");
		// Net asset minus withdrawable, rounded to two decimals: a net asset of 1000.5 and a
		// withdrawable amount of 300 give 700.50.
		notOutMoneyText.setText(df.format(assetNet - enableOut));
	}

	@Override
	protected void initData() {

	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		ImageView backImg = (ImageView) findViewById(R.id.actionbar_back_image);
		TextView titleText = (TextView) findViewById(R.id.actionbar_title_center_text);
		TextView addText = (TextView) findViewById(R.id.actionbar_title_optional_add_tv);
		backImg.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		addText.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(this);
		addText.setOnClickListener(this);

		titleText.setText("资金转出相关说明");
		// The optional text ends up hidden, so only the back image and the title remain visible.
		addText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_image:
			finishActivity();
			break;
		case R.id.actionbar_title_optional_add_tv:
			// Opens the web page activity with the page address under "uri" and its heading under
			// "title".
			Intent intent = new Intent(context, X5WebActivity.class);
			intent.putExtra("uri", "http://app.example/?r=show/rzrhshuoming");
			intent.putExtra("title", "融资融货说明");
			startActivity(intent);
			break;
		}
	}
}
