/*
 * Shows the message reminder page. A MessageCenterPresenter fills the container found in
 * setupContentView, so that container must be looked up before initData creates the presenter. The
 * presenter is released when the activity is destroyed.
 */
package com.belrilix.raltafen.ui.activity.person;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.home.presenter.MessageCenterPresenter;
import com.belrilix.raltafen.ui.activity.BaseActivity;

/**
 * 消息页面
 */
public class PersonMessage extends BaseActivity implements View.OnClickListener {
	private ViewGroup containerView;
	private MessageCenterPresenter messagePresenter;

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.person_message2_layout);
		// Looked up here so the container already exists when initData builds the presenter.
		containerView = (ViewGroup) findViewById(R.id.person_message_container);
	}

	@Override
	protected void initViews() {
		initTitle();
	}

	/**
	 * 描述：初始化标题栏
	 */
	private void initTitle() {
		View backView = findViewById(R.id.actionbar_back_image);
		TextView tvTitle = (TextView) findViewById(R.id.actionbar_title_center_text);
		tvTitle.setText("消息提醒");
		backView.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		messagePresenter=new MessageCenterPresenter(this,containerView);
		messagePresenter.loadData();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.actionbar_back_image:
				finishActivity();
				break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released after super.onDestroy; the null check covers the case where initData never ran.
		if (messagePresenter!=null){
			messagePresenter.release();
		}
	}
}
