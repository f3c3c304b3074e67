/*
 * Shows the user's activity list, huodong, in a list view that an ActivityListLoader fills inside
 * the page container. The loader is created and starts loading in initData, and is released in
 * onDestroy. Page visits are reported to StatService on resume and pause.
 */
package com.belrilix.raltafen.ui.activity.person;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.home.presenter.ActivityListLoader;
import com.belrilix.raltafen.ui.activity.BaseActivity;

public class PersonHuoDongActivity extends BaseActivity implements View.OnClickListener {

	private ActivityListLoader listManager;

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.person_huodong_layout);
	}

	@Override
	protected void initViews() {
		initTitle();
	}

	@Override
	protected void initData() {
		// The loader is given the container and the list view id inside it, then starts loading at
		// once.
		listManager = new ActivityListLoader(this, (ViewGroup) findViewById(R.id.person_huodong), R.id.person_huodong_listview);
		listManager.loadData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.actionbar_back_image:
				finishActivity();
				break;
		}
	}

	private void initTitle() {
		TextView titleView = (TextView) findViewById(R.id.actionbar_title_center_text);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(getResources().getString(R.string.my_huodong));

		ImageView backBtn = (ImageView) findViewById(R.id.actionbar_back_image);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (listManager != null) {
			// Released before the superclass tears the activity down; the null check covers the
			// case where initData never ran.
			listManager.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Paired with StatService.onPause so each visit is recorded with a start and an end.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
