/*
 * Lists the user's red packets, hongbao, and lets them claim one by tapping it. One list instance
 * is shared by the adapter and HongBaoListLoader: the loader fills it and the adapter shows it. A
 * tap sends a GET request with the user's token and the packet id. Any response is treated as a
 * successful claim: the tapped item stops taking clicks and the list reloads. A flag blocks a
 * second claim while one request is still pending.
 */
package com.belrilix.raltafen.ui.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.HongbaoAdapter;
import com.belrilix.raltafen.bean.HmHongBaoEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.home.presenter.HongBaoListLoader;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 描述：我的红包页面
 */
public class PersonHongBaoActivity extends BaseActivity implements View.OnClickListener{
	private RecyclerView recyclerView;
	private HongbaoAdapter adapter;
	/**
	 * The same instance is given to both the adapter and the loader, so it must not be replaced by
	 * a new list.
	 */
	private List<HmHongBaoEntity.ListBean> dataList=new ArrayList<>();
	private HongBaoListLoader hongBaoPresenter;
	private LoadingDialog loadingDialog;
	/**
	 * False while a claim request is pending; it is reset on both the response and the error path.
	 */
	private boolean canRequest=true;
	HongbaoAdapter.OnHongbaoClickListener itemListener=new HongbaoAdapter.OnHongbaoClickListener() {
		@Override
		public void onHongbaoClick(View view, String hongbaoId) {
			requestHongBao(view,hongbaoId);
		}
	};

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.person_hongbao_layout);
		// The title bar is set up here, right after the layout is inflated.
		initTitle();
	}

	@Override
	protected void initViews() {
		recyclerView= (RecyclerView) findViewById(R.id.person_hongbao_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter=new HongbaoAdapter(this,R.layout.person_hongbao_item_layout,dataList);
		// The header layout id is passed as the header.
		adapter.setHeaderCount(R.layout.person_hongbao_header_layout);
		recyclerView.setAdapter(adapter);
		adapter.setOnHongbaoClickListener(itemListener);
	}

	@Override
	protected void initData() {
		hongBaoPresenter=new HongBaoListLoader(this,dataList,adapter,recyclerView);
		hongBaoPresenter.loadData();
	}

	private void initTitle(){
		ImageView leftImage=(ImageView) findViewById(R.id.actionbar_back_image);
		TextView centerTxt=(TextView)findViewById(R.id.actionbar_title_center_text);
		TextView hint=(TextView)findViewById(R.id.actionbar_title_optional_add_tv);
		leftImage.setVisibility(View.VISIBLE);
		centerTxt.setVisibility(View.VISIBLE);
		hint.setVisibility(View.VISIBLE);
		leftImage.setOnClickListener(this);
		hint.setOnClickListener(this);
		centerTxt.setText("红包");
		hint.setText("说明");
	}


	/**
	 * 描述：红包集合点击事件
	 */
	private void requestHongBao(final View item,String hongbaoId) {
		// A tap is ignored, with no message, while a claim is pending or while the list is empty.
		if (canRequest && dataList != null && dataList.size() > 0) {
			if (RaltaFenApplication.getCurrentUser() != null && RaltaFenApplication.getCurrentUser().getToken() !=null) {
				// The claim URL is built from the current user's token and the tapped packet's id.
				String url = ApiUrls.getReceiveHongBaoUrl(RaltaFenApplication.getCurrentUser().getToken(), hongbaoId);
				showLoading();
				// Set only after the dialog is shown, and only when a request is really sent.
				canRequest=false;
				OkHttpUtils.get().url(url)
						.build().execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						handleResponse(response,id);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						loadingDialog.dismiss();
						canRequest=true;
						ToastUtils.showShort("操作失败！");
					}

					// The response body is not inspected, so the success tip shows for any reply
					// that reaches onResponse.
					private void handleResponse(String response, int id) {
						loadingDialog.dismiss();
						ToastUtils.showShort(getResources().getString(R.string.person_hongbao_tx_tips));
						canRequest=true;
						// Stops the same item being tapped again until the reloaded list replaces
						// it.
						item.setClickable(false);
						if (hongBaoPresenter!=null){
							hongBaoPresenter.loadData();
						}
					}
				});
			}else{
				ToastUtils.showShort("还没有登录哟~！");
			}
		}
	}

	private void showLoading(){
		// The dialog is created on first use and reused for later claims.
		if (loadingDialog==null){
			loadingDialog=new LoadingDialog(this,"玩命加载中...");
		}
		loadingDialog.show();
	}


	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()){
			case R.id.actionbar_back_image:
				finishActivity();
				break;
			case R.id.actionbar_title_optional_add_tv:
				intent = new Intent(this, X5WebActivity.class);
				intent.putExtra("uri", ApiUrls.getHongBaoInstructionUrl());
				intent.putExtra("title", "红包说明");
				startActivity(intent);
				break;
		}
	}
}
