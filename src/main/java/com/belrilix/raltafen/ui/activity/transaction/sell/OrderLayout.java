/*
 * Shows two tabs of orders, entrust orders and condition orders, in one shared ListView with a
 * common empty view. The constructor inflates the views, registers callbacks on the two query
 * objects obtained through getInstance, and builds both adapters. Queries run only through the
 * load methods. Their callbacks fill the adapters and attach one to the list only if its tab is
 * current. Tab clicks set currentTab, which later callbacks and refreshCurrent read.
 */
package com.belrilix.raltafen.ui.activity.transaction.sell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.order.PendingOrderQuery;
import com.belrilix.raltafen.trade.order.ConditionOrderListRequest;
import com.belrilix.raltafen.ui.activity.transaction.purchase.ConditionAdapter;
import com.belrilix.raltafen.ui.activity.transaction.purchase.ConditionOrder;
import com.belrilix.raltafen.ui.activity.transaction.purchase.EntrustAdapter;
import com.belrilix.raltafen.ui.activity.transaction.purchase.EntrustOrder;
import com.raltafen.util.LogUtil;
import com.raltafen.util.ToastUtils;

import java.util.List;

public class OrderLayout extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Internal tab ids are 1 and 2, while setOrderTab takes 0 and 1.
	 */
	private static int TAB_ENTRUST   = 1;
	private static int TAB_CONDITION = 2;
	
	// 委托单列表
	private ListView entrustListH;
	
	// 委托单Header Tabs
	private RadioButton tabButton1;
	private RadioButton tabButton2;
	
	// 需要获取数据的管理类：委托单
	private PendingOrderQuery entrustManager;
	// 条件单
	private ConditionOrderListRequest conditionManager;
	
	private EntrustAdapter   entrustAdapter;
	private ConditionAdapter conditionAdapter;
	
	// 当前显示的Tab
	private int currentTab = TAB_ENTRUST;
	// 空视图
	private TextView entrustEmptyViewH;
	
	private Context context;
	
	// 是否第一次查询当前Tab
	private boolean firstLoad = true;
	
	public OrderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		initView();
		
		/*
		订单管理类（请求发出和返回入口）
		 */
		initManagers();
		
		/*
		订单列表需要的适配器
		 */
		initAdapters();
	}
	
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.deal_order_layout, this);
		
		entrustListH = (ListView) findViewById(R.id.deal_order_list);
		
		entrustEmptyViewH = (TextView) findViewById(R.id.deal_order_empty);
		entrustListH.setEmptyView(entrustEmptyViewH);
		
		tabButton1 = (RadioButton) findViewById(R.id.tab_radio_button_1);
		tabButton2 = (RadioButton) findViewById(R.id.tab_radio_button_2);
		
		tabButton1.setOnClickListener(OrderLayout.this);
		tabButton2.setOnClickListener(OrderLayout.this);
		
		// setChecked does not fire the click listener, so no adapter is attached here. The entrust
		// list fills when an entrust query returns.
		tabButton1.setChecked(true);
	}
	
	@Override
	public void onClick(View view) {
		LogUtil.logErrorWithTag("devlog", "onClick()..................");
		int id = view.getId();
		
		switch (id) {
			case R.id.tab_radio_button_1:
				currentTab = TAB_ENTRUST;
				
				// Attaches whatever the entrust adapter already holds, without issuing a new
				// query.
				entrustListH.setAdapter(entrustAdapter);
				break;
			
			case R.id.tab_radio_button_2:
				currentTab = TAB_CONDITION;
				
				// On the first visit, the list keeps its current adapter until the condition query
				// answers and its callback attaches conditionAdapter. Later visits attach it at
				// once, with the data already held.
				if (firstLoad) {
					firstLoad = false;
					
					loadConditionData();
				} else {
					entrustListH.setAdapter(conditionAdapter);
				}
				break;
		}
	}
	
	private void initAdapters() {
		entrustAdapter = new EntrustAdapter(context);
		// Cancelling an order from either adapter reloads that adapter's list through its query.
		entrustAdapter.setListener(new EntrustAdapter.EntrustCancelListener() {
			@Override
			public void onCancelled() {
				loadEntrustData();
			}
		});
		
		conditionAdapter = new ConditionAdapter(context);
		conditionAdapter.setListener(new ConditionAdapter.ConditionCancelListener() {
			@Override
			public void onCancelled() {
				loadConditionData();
			}
		});
	}
	
	private void initManagers() {
		// Each callback attaches its adapter only while its tab is the current one.
		entrustManager = PendingOrderQuery.getInstance();
		entrustManager.setListener(new PendingOrderQuery.PendingOrderCallback() {
			
			@Override
			public void onOrdersLoaded(List<EntrustOrder> orders) {
				LogUtil.logErrorWithTag("devlog", "委托单：获得数据");
				entrustAdapter.setEntrusts(orders);

				// currentTab is read when the response arrives, not when the query was sent.
				if (currentTab == TAB_ENTRUST) {
					entrustListH.setAdapter(entrustAdapter);
				}
			}
			
			@Override
			public void onFailure(String message) {
				if (!TextUtils.isEmpty(message)) {
					ToastUtils.showShort(message);
				}
			}
		});
		
		conditionManager = ConditionOrderListRequest.getInstance();
		conditionManager.setListener(new ConditionOrderListRequest.Callback2() {
			@Override
			public void onSuccess(List<ConditionOrder> orders) {
				LogUtil.logErrorWithTag("devlog", "条件单：获得数据");
				conditionAdapter.setConditions(orders);

				if (currentTab == TAB_CONDITION) {
					entrustListH.setAdapter(conditionAdapter);
				}
			}
			
			@Override
			public void onFailure(String message) {
				if (!TextUtils.isEmpty(message)) {
					ToastUtils.showShort(message);
				}
				
				// A condition failure still attaches conditionAdapter, so a failed first load
				// switches the list to the condition rows held so far, or to the empty view.
				if (currentTab == TAB_CONDITION) {
					entrustListH.setAdapter(conditionAdapter);
				}
			}
		});
	}
	
	/**
	 * 0 selects entrust and 1 selects condition by simulating a tab click, so the same onClick
	 * logic runs; other values do nothing.
	 */
	public void setOrderTab(int tab) {
		switch (tab) {
			case 0:
				tabButton1.performClick();
				break;
			
			case 1:
				tabButton2.performClick();
				break;
		}
	}
	
	public void refreshCurrent() {
		// Any tab other than entrust reloads condition orders.
		if (currentTab == TAB_ENTRUST) {
			loadEntrustData();
		} else {
			loadConditionData();
		}
	}
	
	public void refreshEntrust() {
		loadEntrustData();
	}
	
	/**
	 * 刷新条件单
	 */
	public void refreshCondition() {
		loadConditionData();
	}
	
	/**
	 * 获取委托单信息
	 */
	private void loadEntrustData() {
		entrustManager.queryPendingOrders();
	}
	
	/**
	 * 获取条件单信息
	 */
	private void loadConditionData() {
		conditionManager.queryConditionOrders();
	}
}
