/*
 * A three-tab selector bar that inflates its own layout and adds it to this RelativeLayout at full
 * width. Each tab is a TextView with an indicator view under it. setTabState paints the selected
 * tab yellow and shows its indicator, and paints the others black with hidden indicators. A click
 * on a tab selects that tab alone and reports its 1-based position, 1 to 3, to the listener.
 * Registering a listener reports tab 1 straight away.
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
 * 描述:三个选项的自定义tab
 * 
 */
public class Tab3SeletorView extends RelativeLayout implements View.OnClickListener {
    /**
     * The inflated layout, which holds the three tab texts and their indicators and is added as
     * this view's only child.
     */
    private View rootView;
    private TextView firstTextView;
    private View firstIndicator;
    private TextView secondTextView;
    private View secondIndicator;
    private TextView thirdTextView;
    private View thirdIndicator;
    private TabSelectListener listener;

    /**
     * Every constructor funnels into the three-argument one, so init runs exactly once.
     */
    public Tab3SeletorView(Context context) {
        this(context, null);
    }

    public Tab3SeletorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Tab3SeletorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflated with no parent; the layout params used when it is added below decide its size.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.tab3_selet_layout, null);
        firstTextView = (TextView) rootView
                .findViewById(R.id.tab3_selet_first_tv);
        firstIndicator = rootView.findViewById(R.id.tab3_selet_first_view);
        secondTextView = (TextView) rootView
                .findViewById(R.id.tab3_selet_second_tv);
        secondIndicator = rootView.findViewById(R.id.tab3_selet_second_view);
        thirdTextView = (TextView) rootView
                .findViewById(R.id.tab3_selet_thrid_tv);
        thirdIndicator = rootView.findViewById(R.id.tab3_selet_thrid_view);
        firstTextView.setFocusable(true);
        // Tab 1 starts selected, and setOnTabSeletorPotion reports it to the listener when one is
        // registered.
        setTabState(firstTextView, firstIndicator, true);
        setTabState(secondTextView, secondIndicator, false);
        setTabState(thirdTextView, thirdIndicator, false);
        firstTextView.setOnClickListener(this);
        secondTextView.setOnClickListener(this);
        thirdTextView.setOnClickListener(this);
        if (listener != null) {
            listener.onTabSelected(1);
        }

        // The content fills the width and wraps its height.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.setGravity(Gravity.CENTER);
        this.setFocusable(true);
        this.setClickable(true);
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.addView(rootView, lp);
    }

    /**
     * INVISIBLE rather than GONE keeps each indicator's space, so the row does not shift when the
     * selection moves.
     */
    private void setTabState(TextView tv, View view, boolean isFocus) {
        if (isFocus) {
            tv.setTextColor(this.getContext().getResources()
                    .getColor(R.color.common_yellow_color));
            view.setVisibility(View.VISIBLE);
        } else {
            tv.setTextColor(this.getContext().getResources()
                    .getColor(R.color.black));
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case sets the clicked tab on and the other two off, so exactly one tab stays
        // highlighted after any click.
        switch (v.getId()) {
        case R.id.tab3_selet_first_tv:
            setTabState(firstTextView, firstIndicator, true);
            setTabState(secondTextView, secondIndicator, false);
            setTabState(thirdTextView, thirdIndicator, false);
            if (listener != null) {
                listener.onTabSelected(1);
            }
            break;
        case R.id.tab3_selet_second_tv:
            setTabState(firstTextView, firstIndicator, false);
            setTabState(thirdTextView, thirdIndicator, false);
            setTabState(secondTextView, secondIndicator, true);
            if (listener != null) {
                listener.onTabSelected(2);
            }
            break;
        case R.id.tab3_selet_thrid_tv:
            setTabState(firstTextView, firstIndicator, false);
            setTabState(secondTextView, secondIndicator, false);
            setTabState(thirdTextView, thirdIndicator, true);
            if (listener != null) {
                listener.onTabSelected(3);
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
        // The listener is called at once with tab 1, so it must not be null. This report does not
        // depend on which tab is shown as selected at that moment.
        this.listener = listener;
        this.listener.onTabSelected(1);
    }
}
