/*
 * Three-tab header strip built like the two-tab version: an inflated layout with three labels,
 * each with an underline and a container, added as the only child. The second tab starts selected.
 * A label click goes through setClickPosition, which highlights one tab and grays the other two,
 * and then the 1-based index goes to the TabSelectListener. setOnTabSeletorPotion reports
 * selectedPosition, which only setFristClickPosition writes, so a caller that wants another
 * starting tab must set it before attaching the listener.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.util.listener.TabSelectListener;

public class CommonTab3View extends LinearLayout implements View.OnClickListener {
	private View rootView;
	private RelativeLayout firstContainer;
	private TextView firstText;
	private View firstLine;
	private RelativeLayout secondContainer;
	private TextView secondText;
	private View secondLine;
	private RelativeLayout thirdContainer;
	private TextView thirdText;
	private View thirdLine;
	private TabSelectListener tabSelectorListener;

	/**
	 * Color resource id for the selected label; 0 falls back to the default yellow.
	 */
	private int textColor = 0;

	/**
	 * 1-based index reported when a listener is attached. It defaults to 2 to match the second tab
	 * highlighted in initView, and clicks do not change it.
	 */
	private int selectedPosition = 2;

	public CommonTab3View(Context context) {
		super(context);
		initView(context);
	}

	public CommonTab3View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CommonTab3View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The layout is inflated with no parent and gets fill-width, wrap-height params when added.
	 * The first highlight goes to the second tab so it agrees with the default selectedPosition.
	 */
	private void initView(Context context) {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.common_tab3_view, null);
		firstContainer = (RelativeLayout) rootView
				.findViewById(R.id.common_frist_container);
		secondContainer = (RelativeLayout) rootView
				.findViewById(R.id.common_second_container);
		thirdContainer = (RelativeLayout) rootView
				.findViewById(R.id.common_third_container);
		firstText = (TextView) rootView.findViewById(R.id.common_frist_text);
		firstLine = rootView.findViewById(R.id.common_frist_view);
		secondText = (TextView) rootView.findViewById(R.id.common_second_text);
		secondLine = rootView.findViewById(R.id.common_second_view);
		thirdText = (TextView) rootView.findViewById(R.id.common_third_text);
		thirdLine = rootView.findViewById(R.id.common_third_view);
		firstText.setFocusable(true);
		firstText.setOnClickListener(this);
		secondText.setOnClickListener(this);
		thirdText.setOnClickListener(this);
		updateTab(firstText, firstLine, false);
		updateTab(secondText, secondLine, true);
		updateTab(thirdText, thirdLine, false);
		if (tabSelectorListener != null) {
			tabSelectorListener.onTabSelected(1);
		}
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setClickable(true);
		setClipChildren(false);
		setClipToPadding(false);
		addView(rootView, p);
	}

	/**
	 * 设置默认点击位置
	 */
	public void setFristClickPosition(int position) {
		// Stores the position even when it is outside 1 to 3; in that case no tab is restyled, but
		// a later setOnTabSeletorPotion still reports that value. The listener is not notified
		// here.
		selectedPosition = position;
		switch (position) {
		case 1:
			updateTab(firstText, firstLine, true);
			updateTab(secondText, secondLine, false);
			updateTab(thirdText, thirdLine, false);
			break;
		case 2:
			updateTab(firstText, firstLine, false);
			updateTab(secondText, secondLine, true);
			updateTab(thirdText, thirdLine, false);
			break;
		case 3:
			updateTab(firstText, firstLine, false);
			updateTab(secondText, secondLine, false);
			updateTab(thirdText, thirdLine, true);
			break;
		default:
			break;
		}
	}

	/**
	 * The View argument is the underline. INVISIBLE keeps its space, so the labels do not move
	 * when the selection changes.
	 */
	private void updateTab(TextView button, View textView, boolean isSelected) {
		if (isSelected) {
			button.setTextColor(getContext().getResources().getColor(
					textColor == 0 ? R.color.common_yellow_color_press
							: textColor));
			textView.setVisibility(View.VISIBLE);
		} else {
			button.setTextColor(getContext().getResources().getColor(
					R.color.common_gray_text_color));
			textView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each label id maps to index 1, 2 or 3, and the tabs are restyled before the listener hears
	 * of it. Other ids do nothing, and selectedPosition keeps its value.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_frist_text:
			setClickPosition(1);
			if (tabSelectorListener != null) {
				tabSelectorListener.onTabSelected(1);
			}
			break;
		case R.id.common_second_text:
			setClickPosition(2);
			if (tabSelectorListener != null) {
				tabSelectorListener.onTabSelected(2);
			}
			break;
		case R.id.common_third_text:
			setClickPosition(3);
			if (tabSelectorListener != null) {
				tabSelectorListener.onTabSelected(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Calls the listener at once with selectedPosition, so it learns the current starting tab
	 * without a click.
	 */
	public void setOnTabSeletorPotion(TabSelectListener tabSelectorListener) {
		this.tabSelectorListener = tabSelectorListener;
		this.tabSelectorListener.onTabSelected(selectedPosition);
	}

	/**
	 * Only restyles the tabs: selectedPosition and the listener are left alone, and an index
	 * outside 1 to 3 changes nothing. For example, 3 grays the first two labels, hides their
	 * underlines and highlights the third.
	 */
	public void setClickPosition(int index) {
		switch (index) {
		case 1:
			updateTab(firstText, firstLine, true);
			updateTab(secondText, secondLine, false);
			updateTab(thirdText, thirdLine, false);
			break;
		case 2:
			updateTab(firstText, firstLine, false);
			updateTab(secondText, secondLine, true);
			updateTab(thirdText, thirdLine, false);
			break;
		case 3:
			updateTab(firstText, firstLine, false);
			updateTab(secondText, secondLine, false);
			updateTab(thirdText, thirdLine, true);
			break;
		default:
			break;
		}
	}

	public void setFirstText(String firstTextStr) {
		firstText.setText(firstTextStr);
	}

	public void setSecondText(String secondTextStr) {
		secondText.setText(secondTextStr);
	}

	public void setThridText(String thirdTextStr) {
		thirdText.setText(thirdTextStr);
	}

}
