/*
 * Shows two order lists, deals and entrusts, as pages of a ViewPager kept in step with a two-tab
 * header. The intent extra "order" picks the starting page: 0 opens the deal page, and any other
 * value or a missing extra (default 1) opens the entrust page. Tab clicks move the pager, and page
 * changes reselect the tab and call that page's onInit, which loads data only the first time.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.order;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		OrderTabLayout.OnTabClickListener {
	private ViewPager viewPager;
	private List<View> pages;
	private OrderTabLayout tabLayout;
	private OrderDealPage dealPage;
	private OrderEntrustPage entrustPage;
	private int orderType;

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.order_activity);
		orderType = getIntent().getIntExtra("order", 1);
		setupViews();
	}

	private void setupViews() {
		View backBtn = findViewById(R.id.order_back);
		tabLayout = (OrderTabLayout) findViewById(R.id.order_tab_layout);
		// Passed before the first layout so the indicator line is first drawn under the starting
		// tab.
		tabLayout.setParam(orderType);
		viewPager = (ViewPager) findViewById(R.id.order_viewpager);
		pages = new ArrayList<View>();
		dealPage = new OrderDealPage(this);
		entrustPage = new OrderEntrustPage(this);
		// Page order matters: index 0 is the deal page and index 1 the entrust page, matching
		// onTabClick and onPageSelected.
		pages.add(dealPage.getRootView());
		pages.add(entrustPage.getRootView());
		viewPager.setAdapter(new OrderPagerAdapter());
		viewPager.addOnPageChangeListener(this);
		backBtn.setOnClickListener(this);
		tabLayout.setListener(this);
		// Item 0 is the pager's starting item, so selecting it fires no page-selected callback and
		// the deal page is initialised here directly; moving to item 1 reaches entrustPage.onInit
		// through onPageSelected.
		if (orderType == 0) {
			tabLayout.setTabItem(0);
			viewPager.setCurrentItem(0);
			dealPage.onInit();
		} else {
			tabLayout.setTabItem(1);
			viewPager.setCurrentItem(1);
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onTabClick(int tabIndex) {
		// the tab layout reports its tabs as 1 and 2
		if (tabIndex == 1) {
			viewPager.setCurrentItem(0);
		} else {
			viewPager.setCurrentItem(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_back:
			finishActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int page) {
		if (page == 0) {
			// setTabItem performs a click on the tab, which calls back onTabClick; that asks the
			// pager for the page already shown, so no second page change follows.
			tabLayout.setTabItem(0);
			dealPage.onInit();
		} else {
			tabLayout.setTabItem(1);
			entrustPage.onInit();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	class OrderPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages != null ? pages.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pages.get(position);
			container.addView(view);
			return view;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
