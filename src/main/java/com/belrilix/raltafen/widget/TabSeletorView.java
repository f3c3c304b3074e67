/*
 * A two-tab selector bar: it inflates its own layout and adds it to this RelativeLayout with
 * wrapped width and height. Each tab is a TextView with an indicator view. setTabState marks one
 * tab selected with yellow text and a visible indicator, and the other black with a hidden
 * indicator. A tab click swaps the selection and reports position 1 or 2 to the listener.
 * Registering a listener reports position 1 at once.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilix.raltafen.util.listener.TabSelectListener;
import com.belrilix.raltafen.R;

/**
 * 
 * 描述:两个选项的自定义tab
 * 
 */
public class TabSeletorView extends RelativeLayout implements View.OnClickListener {
    private View rootView;
    private TextView firstTextView;
    private View firstIndicator;
    private TextView secondTextView;
    private View secondIndicator;
    private TabSelectListener listener;

    /**
     * Each constructor calls init itself instead of chaining, so the view content is built once
     * per instance.
     */
    public TabSeletorView(Context context) {
        super(context);
        init(context, null);
    }

    public TabSeletorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public TabSeletorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        rootView = LayoutInflater.from(context).inflate(R.layout.tab_selet_layout, null);
        firstTextView = (TextView) rootView.findViewById(R.id.tab_selet_first_tv);
        firstIndicator = rootView.findViewById(R.id.tab_selet_first_view);
        secondTextView = (TextView) rootView.findViewById(R.id.tab_selet_second_tv);
        secondIndicator = rootView.findViewById(R.id.tab_selet_second_view);
        firstTextView.setFocusable(true);
        // The first tab starts selected. A listener registered later is told of position 1 by
        // setOnTabSeletorPotion.
        setTabState(firstTextView, firstIndicator, true);
        setTabState(secondTextView, secondIndicator, false);
        firstTextView.setOnClickListener(this);
        secondTextView.setOnClickListener(this);
        if (listener != null) {
            listener.onTabSelected(1);
        }

        // Both dimensions wrap, so the bar is only as wide as its tabs and is centred by the
        // gravity set below.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setGravity(Gravity.CENTER);
        this.setFocusable(true);
        this.setClickable(true);
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.addView(rootView, lp);
    }

    private void setTabState(TextView tv, View view, boolean isFocus) {
        if (isFocus) {
            tv.setTextColor(this.getContext().getResources().getColor(R.color.common_yellow_color));
            view.setVisibility(View.VISIBLE);
        } else {
            tv.setTextColor(this.getContext().getResources().getColor(R.color.black));
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked tab's id picks the case; ids other than the two tab texts leave the state
        // unchanged.
        switch (v.getId()) {
        case R.id.tab_selet_first_tv:
            setTabState(firstTextView, firstIndicator, true);
            setTabState(secondTextView, secondIndicator, false);
            if (listener != null) {
                listener.onTabSelected(1);
            }
            break;
        case R.id.tab_selet_second_tv:
            setTabState(firstTextView, firstIndicator, false);
            setTabState(secondTextView, secondIndicator, true);
            if (listener != null) {
                listener.onTabSelected(2);
            }
            break;
        }
    }

    /**
     * TAB 设置接口
     * 
     * @param listener
     */
    public void setOnTabSeletorPotion(TabSelectListener listener) {
        // Reports position 1 immediately, whatever tab is on screen, and calls the listener
        // without a null check.
        this.listener = listener;
        this.listener.onTabSelected(1);
    }
}
