/*
 * Intro pager whose page changes drive a RadioGroup of indicators: onPageSelected clicks the radio
 * child at the same index, so the indicator follows each swipe. createPages builds every page from
 * one layout and wires click handling only on the last page. onClick starts RaltafenActivity and
 * then finishes this activity through AppManager. initData records the current time in preferences
 * each time the guide is created.
 */
package com.belrilix.raltafen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.ViewPagerAdapter2;
import com.raltafen.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-page intro, opened from SplashActivity when AppUtil.isFirstLaunch() is true. Only the last
 * page has buttons, and each one leads to RaltafenActivity.
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private ViewPager viewPager;
	private LayoutInflater inflater;
	private RadioGroup radioGroup;

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.guide_layout);

		// The inflater is created here because BaseActivity runs initViews, and therefore
		// createPages, only after setupContentView.
		inflater = LayoutInflater.from(this);
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		ViewPagerAdapter2 adapter = new ViewPagerAdapter2(createPages());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.guide_radiogroup);
		// The first indicator is clicked by hand because showing the initial page 0 is not a page
		// change, so onPageSelected does not run for it.
		radioGroup.getChildAt(0).performClick();
	}

	@Override
	protected void initData() {
		// Stores the creation time as a long under the "kf5" key and overwrites any earlier value.
		PrefsHelper.getInstance(this).putLong("kf5",
				System.currentTimeMillis());
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The guard skips the click when there are fewer radio children than pages. For example,
		// with 2 children and page 2 selected, getChildAt would return null.
		if (radioGroup.getChildCount() > arg0) {
			radioGroup.getChildAt(arg0).performClick();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * create three pages container
	 * */
	private List<View> createPages() {
		List<View> viewList = new ArrayList<View>();
		View view1 = inflater.inflate(R.layout.guide_viewpager_item_layout,
				null);
		View view2 = inflater.inflate(R.layout.guide_viewpager_item_layout,
				null);
		View view3 = inflater.inflate(R.layout.guide_viewpager_item_layout,
				null);
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);

		for (int i = 0; i < viewList.size(); i++) {
			RelativeLayout containerLayout = (RelativeLayout) viewList.get(i)
					.findViewById(R.id.guide_button_container);
			ImageView guideImage = (ImageView) viewList.get(i).findViewById(
					R.id.guide_img);

			// The last-page test comes before the index tests. With three pages, index 2 gets the
			// buttons and indexes 0 and 1 hide the button container and the text. With a single
			// page, index 0 would take the last-page branch.
			if (i == (viewList.size() - 1)) {
				// 最后一个pager item
				guideImage.setImageResource(R.mipmap.guide_thrid_img);
				Button loginButton = (Button) viewList.get(i).findViewById(
						R.id.guide_login);
				Button registerButton = (Button) viewList.get(i).findViewById(
						R.id.guide_register);
				TextView textView = (TextView) viewList.get(i).findViewById(
						R.id.guide_text);

				loginButton.setOnClickListener(this);
				registerButton.setOnClickListener(this);
				textView.setOnClickListener(this);
			} else if (i == 0) {
				// 第一个pager item
				guideImage.setImageResource(R.mipmap.guide_frist_img);
				containerLayout.setVisibility(View.GONE);
				viewList.get(i).findViewById(R.id.guide_text)
						.setVisibility(View.GONE);
			} else if (i == 1) {
				// 第二个pager item
				guideImage.setImageResource(R.mipmap.guide_second_img);
				containerLayout.setVisibility(View.GONE);
				viewList.get(i).findViewById(R.id.guide_text)
						.setVisibility(View.GONE);
			}
		}
		return viewList;
	}

	@Override
	public void onClick(View v) {
		// Every click opens RaltafenActivity. Login and register add a "guide" extra that makes it
		// open that screen; "other" or no extra shows only the main screen.
		Intent intent = new Intent(this, RaltafenActivity.class);
		switch (v.getId()) {
		case R.id.guide_login:
			StatService.onEvent(this, "guide_login", "GuideActivity");
			intent.putExtra("guide", "login");
			break;
		case R.id.guide_register:
			StatService.onEvent(this, "guide_register", "GuideActivity");
			intent.putExtra("guide", "register");
			break;
		case R.id.guide_text:
			StatService.onEvent(this, "guide_text", "GuideActivity");
			intent.putExtra("guide", "other");
			break;

		default:
			break;
		}
		startActivity(intent);
		// The next activity is started first, and then AppManager finishes its current activity.
		finishActivity();
	}

	@Override
	protected void onResume() {
		// StatService resume and pause calls are paired with the lifecycle so page statistics
		// cover exactly the time this screen is in the foreground.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
