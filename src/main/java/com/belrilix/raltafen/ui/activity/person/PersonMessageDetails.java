/*
 * Shows message details for one category chosen by the caller's "category" extra. The transaction
 * and reminder categories each fill a single list with their own loader. Any other value turns on
 * a two-tab view that switches between two lists, each created and loaded the first time its tab
 * is picked. After that, switching tabs only hides one list and shows the other again.
 */
package com.belrilix.raltafen.ui.activity.person;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.home.presenter.BillAtListLoader;
import com.belrilix.raltafen.home.presenter.BillRemindListLoader;
import com.belrilix.raltafen.home.presenter.SystemMsgPrimaryListLoader;
import com.belrilix.raltafen.home.presenter.SystemMsgSecondaryListLoader;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.util.listener.TabSelectListener;
import com.belrilix.raltafen.widget.CommonTab2View;

public class PersonMessageDetails extends BaseActivity {

	/**
	 * Intent extra key for the category; TRAN_CAT, REMIND_CAT and AT_CAT are its values.
	 */
	public static final String INTENT_TYPE="category";
	public static final int TRAN_CAT=0;
	public static final int REMIND_CAT=1;
	public static final int AT_CAT=2;
	private ViewGroup containerView;
	private CommonTab2View tabView;
	private int category=0;
	/**
	 * Both loaders stay null until their tab is first selected; after that they are reused.
	 */
	public BillAtListLoader atListLoader;
	public BillRemindListLoader remindListLoader;

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.person_message2_detait_layout);
		containerView= (ViewGroup) findViewById(R.id.person_message_detail_container);
	}

	@Override
	protected void initViews() {
		initTitle();
		try {
			// A missing extra, or an exception while reading it, leaves the category at 0, which
			// is TRAN_CAT.
			category=getIntent().getIntExtra(INTENT_TYPE,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tabView= (CommonTab2View) findViewById(R.id.person_message_detail_tab);
	}


	/**
	 * 描述：初始化标题栏
	 */
	private void initTitle() {
		View backView = findViewById(R.id.actionbar_back_image);
		TextView tvTitle = (TextView) findViewById(R.id.actionbar_title_center_text);
		tvTitle.setText("消息详情");
		backView.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	@Override
	protected void initData() {
		if (category==TRAN_CAT){
			SystemMsgSecondaryListLoader loader=new SystemMsgSecondaryListLoader(this,containerView,R.id.person_message_detail_listview);
			loader.loadData();
		}else if (category==REMIND_CAT){
			SystemMsgPrimaryListLoader loader=new SystemMsgPrimaryListLoader(this,containerView,R.id.person_message_detail_listview);
			loader.loadData();
		}else {
			if (tabView.getVisibility()==View.GONE){
				tabView.setVisibility(View.VISIBLE);
			}
			tabView.setFirstText("回复我的");
			tabView.setSecondText("我回复的");
			tabView.setOnTabSeletorPotion(new TabSelectListener(){

				@Override
				public void onTabSelected(int position) {
					// A tab position equal to AT_CAT (2) shows the remind list in the second list
					// view; every other position shows the at list in the first.
					if (position==AT_CAT){
						if (atListLoader!=null&&atListLoader.getListView().getVisibility()==View.VISIBLE){
							atListLoader.getListView().setVisibility(View.GONE);
						}
						// The first selection creates and loads the list. Later selections show it
						// again only if it already has data and is hidden, so it is not fetched a
						// second time.
						if (remindListLoader==null){
							remindListLoader = new BillRemindListLoader(PersonMessageDetails.this,containerView, R.id.person_message_detail_listview2);
							remindListLoader.loadData();
						}else if (remindListLoader.getDataList().size()>0&&remindListLoader.getListView().getVisibility()==View.GONE){
							remindListLoader.getListView().setVisibility(View.VISIBLE);
						}
					}else {
						// Hides the other tab's list first, so only one list is visible at a time.
						if (remindListLoader!=null&&remindListLoader.getListView().getVisibility()==View.VISIBLE){
							remindListLoader.getListView().setVisibility(View.GONE);
						}
						if (atListLoader == null) {
							atListLoader = new BillAtListLoader(PersonMessageDetails.this,containerView, R.id.person_message_detail_listview);
							atListLoader.loadData();
						} else if (atListLoader.getDataList().size()>0&&atListLoader.getListView().getVisibility() == View.GONE) {
							atListLoader.getListView().setVisibility(View.VISIBLE);
						}
					}
				}
			});

		}
	}

}
