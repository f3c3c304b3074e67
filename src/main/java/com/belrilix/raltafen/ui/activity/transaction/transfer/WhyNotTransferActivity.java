/*
 * Shows a static page explaining why a transfer may not be possible; its only behavior is a back
 * button, wired in setupContentView, that closes the page.
 */
package com.belrilix.raltafen.ui.activity.transaction.transfer;

import android.os.Bundle;
import android.view.View;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.BaseActivity;

/**
 * 为什么不能转账页面
 */
public class WhyNotTransferActivity extends BaseActivity {

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.trade_transfer_why_not_activity);
		findViewById(R.id.trade_transfer_why_not_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {

	}

}
