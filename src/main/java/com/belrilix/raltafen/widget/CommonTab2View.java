/*
 * Two-tab header strip. It inflates a layout with two text labels, each with an underline view and
 * a container, and adds that layout as its only child. A click on a label runs updateTab on both
 * tabs, so one label shows the highlight color with a visible underline while the other turns
 * gray, and then the 1-based tab index goes to the TabSelectListener. The first tab starts
 * selected. The color setters restyle views at once and also change the color that later updateTab
 * calls use.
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

public class CommonTab2View extends LinearLayout implements View.OnClickListener {
	private View rootView;
	private RelativeLayout firstContainer;
	private TextView firstText;
	private View firstLine;
	private RelativeLayout secondContainer;
	private TextView secondText;
	private View secondLine;
	private TabSelectListener tabSelectorListener;
	private int backgroundsColor = 0;
	/**
	 * Color resource id, not a color value; 0 means a selected label falls back to the default
	 * yellow.
	 */
	private int textViewColor = 0;

	private int tabIndex = 0;

	public CommonTab2View(Context context) {
		super(context);
		initView(context);
	}

	public CommonTab2View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CommonTab2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The layout is inflated without a parent, so it has no layout params until it is added at the
	 * end with fill-width and wrap-height. Only the two labels listen for clicks, not their
	 * containers.
	 */
	private void initView(Context context) {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.common_tab2_view, null);
		firstContainer = (RelativeLayout) rootView
				.findViewById(R.id.common_frist_container);
		secondContainer = (RelativeLayout) rootView
				.findViewById(R.id.common_second_container);
		firstText = (TextView) rootView.findViewById(R.id.common_frist_text);
		firstLine = rootView.findViewById(R.id.common_frist_view);
		secondText = (TextView) rootView.findViewById(R.id.common_second_text);
		secondLine = rootView.findViewById(R.id.common_second_view);
		firstText.setFocusable(true);
		firstText.setOnClickListener(this);
		secondText.setOnClickListener(this);
		updateTab(firstText, firstLine, true);
		updateTab(secondText, secondLine, false);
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
	 * The View argument is the underline. An unselected underline is made INVISIBLE rather than
	 * GONE, so it keeps its space and the label does not shift when the selection moves.
	 */
	private void updateTab(TextView button, View textView, boolean isSelected) {
		if (isSelected) {
			button.setTextColor(getContext().getResources().getColor(
					textViewColor == 0 ? R.color.common_yellow_color_press
							: textViewColor));
			textView.setVisibility(View.VISIBLE);
		} else {
			button.setTextColor(getContext().getResources().getColor(
					R.color.common_gray_text_color));
			textView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Any id other than the two labels is ignored, leaving both the selection and the listener
	 * untouched.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_frist_text:
			updateTab(firstText, firstLine, true);
			updateTab(secondText, secondLine, false);
			if (tabSelectorListener != null) {
				tabSelectorListener.onTabSelected(1);
			}
			break;
		case R.id.common_second_text:
			updateTab(firstText, firstLine, false);
			updateTab(secondText, secondLine, true);
			if (tabSelectorListener != null) {
				tabSelectorListener.onTabSelected(2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reports tab 1 at once, which matches the selection made when the view was built, so the
	 * caller learns the starting tab without waiting for a click.
	 */
	public void setOnTabSeletorPotion(TabSelectListener tabSelectorListener) {
		this.tabSelectorListener = tabSelectorListener;
		this.tabSelectorListener.onTabSelected(1);
	}

	/**
	 * Takes a color resource id. It stores the id for later updateTab calls and also paints the
	 * first label and both underlines with it right away.
	 */
	public void setTextViewColor(int textViewColor) {
		this.textViewColor = textViewColor;
		firstText.setTextColor(getContext().getResources().getColor(
				textViewColor));
		firstLine.setBackgroundColor(getContext().getResources().getColor(
				textViewColor));
		secondLine.setBackgroundColor(getContext().getResources().getColor(
				textViewColor));

	}

	/**
	 * Takes a color resource id and applies it to both tab containers behind the labels.
	 */
	public void setBackgroundsColor(int backgroundsColor) {
		this.backgroundsColor = backgroundsColor;
		firstContainer.setBackgroundColor(getContext().getResources().getColor(
				backgroundsColor));
		secondContainer.setBackgroundColor(getContext().getResources()
				.getColor(backgroundsColor));
	}

	public void setFirstText(String firstTextStr) {
		firstText.setText(firstTextStr);
	}

	public void setSecondText(String secondTextStr) {
		secondText.setText(secondTextStr);
	}

}
