/*
 * Shows the user's own posts, called bills here, through a BillPresenter that loads them into a
 * list container. A header button opens the bill editor for a result. The results that come back
 * either update one bill in place or clear and reload the whole list.
 */
package com.belrilix.raltafen.ui.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.BillShowEntity;
import com.belrilix.raltafen.home.presenter.BillPresenter;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillEditActivity;

public class PersonDongTaiActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code whose result carries a changed BillShowEntity under the "hasChange" key.
	 */
	public static final int REQCODE_DETIAL = 11;
	/**
	 * Request code used when opening the bill editor; its result carries a "hasChange" boolean.
	 */
	public static final int REQCODE_EDIT = 33;
	private BillPresenter showBillManager;

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.person_dongtai_layout);
	}

	@Override
	protected void initViews() {
		ViewGroup container = (ViewGroup) findViewById(R.id.h2_my_showBill_container);
		// The presenter owns the list inside the container, and later result handling goes through
		// it.
		showBillManager = new BillPresenter(this, container, R.id.h2_content_showbill_listview);
		showBillManager.loadData();
	}

	@Override
	protected void initData() {
		TextView titleTxt = (TextView)findViewById(R.id.actionbar_title_center_text);
		ImageView gift = (ImageView)findViewById(R.id.actionbar_title_gift_img);
		ImageView backImage = (ImageView) findViewById(R.id.actionbar_back_image);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText("我的动态");
		// The gift slot in the action bar is reused as the "add post" button.
		gift.setImageResource(R.mipmap.h2_showbill_add);
		gift.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.VISIBLE);

		gift.setOnClickListener(this);
		backImage.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == REQCODE_DETIAL) {
				// The updated bill is read back under the "hasChange" key and passed to the
				// presenter to refresh that one entry.
				BillShowEntity obj = (BillShowEntity) data.getSerializableExtra("hasChange");
				showBillManager.updateBill(obj);
			} else if (requestCode == REQCODE_EDIT){
				// The flag defaults to true, so a result without the extra still reloads the list.
				if (data.getBooleanExtra("hasChange", true)) {
					//刷新列表
					if (showBillManager != null) {
						showBillManager.clearData();
						showBillManager.loadData();
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back_image:
				finishActivity();
				break;
			case R.id.actionbar_title_gift_img:
				Intent intent = new Intent(this, ShowBillEditActivity.class);
				startActivityForResult(intent, REQCODE_EDIT);
				break;
		}
	}
}
