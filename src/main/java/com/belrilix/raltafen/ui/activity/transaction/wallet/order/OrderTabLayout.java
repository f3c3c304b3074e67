/*
 * Draws a two-tab header with a sliding indicator line and reports clicks to a listener as tab 1
 * or 2. The tab width is half the width from the first measure, and the first layout centers the
 * line under the tab chosen by setParam or an earlier setTabItem. Later clicks move the line by
 * its left margin, and setTabItem goes through performClick, so selecting a tab from code also
 * notifies the listener.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;

public class OrderTabLayout extends RelativeLayout implements View.OnClickListener {
	private int normalColor;
	private int selectedColor;
	private TextView tab1;
	private TextView tab2;
	private View indicatorLine;
	/**
	 * Taken once from the inflated line and changed in place; each click writes the margin and
	 * sets the params back on the line.
	 */
	private LayoutParams indicatorParams;
	private OnTabClickListener listener;
	private int selectedIndex = 0;
	private boolean firstMeasure = true;
	private boolean first = true;
	private int tabWidth = 0;
	private int lineOffset = 0;

	public OrderTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public void setListener(OnTabClickListener l) {
		listener = l;
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.order_tab_layout, this);
		selectedColor = getResources().getColor(R.color.common_yellow_color);
		normalColor = getResources().getColor(android.R.color.white);
		tab1 = (TextView) findViewById(R.id.order_tab_1);
		tab2 = (TextView) findViewById(R.id.order_tab_2);
		indicatorLine = findViewById(R.id.order_tab_line);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		indicatorParams = (LayoutParams) indicatorLine.getLayoutParams();
	}

	@Override
	public void onClick(View v) {
		// tabs are reported to the listener as 1 and 2
		int type = 1;
		switch (v.getId()) {
		case R.id.order_tab_1:
			tab1.setTextColor(selectedColor);
			tab2.setTextColor(normalColor);
			// Before the first measure and layout, lineOffset and tabWidth are still 0, so early
			// clicks leave the line at the left edge until onLayout places it.
			indicatorParams.leftMargin = lineOffset;
			break;
		case R.id.order_tab_2:
			tab1.setTextColor(normalColor);
			tab2.setTextColor(selectedColor);
			indicatorParams.leftMargin = lineOffset + tabWidth;
			type = 2;
			break;
		}
		// Maps the reported 1 or 2 back to index 0 or 1, which the first layout reads.
		selectedIndex = type - 1;
		indicatorLine.setLayoutParams(indicatorParams);
		if (listener != null)
			listener.onTabClick(type);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (firstMeasure) {
			tabWidth = getMeasuredWidth() / 2;
			firstMeasure = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (first) {
			// center the indicator under the initially selected tab
			lineOffset = (tabWidth - indicatorLine.getWidth()) / 2;
			indicatorParams.leftMargin = lineOffset + tabWidth * selectedIndex;
			indicatorLine.setLayoutParams(indicatorParams);
			first = false;
		}
	}

	public void setParam(int type) {
		// Takes a zero-based index that only the first layout reads; clicks, including those from
		// setTabItem, overwrite it.
		selectedIndex = type;
	}

	public void setTabItem(int index) {
		switch (index) {
        case 0:
            tab1.performClick();
            break;
        case 1:
            tab2.performClick();
            break;
        }
	}

	public interface OnTabClickListener {
		void onTabClick(int type);
	}
}
