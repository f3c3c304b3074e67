/*
 * Footer row for a list: a small spinner beside a grey hint, both built in code, whose content
 * setState switches between a tap hint, loading, no more data, and hidden.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部加载更多: state 0 shows 点击加载更多, 1 a spinner while the next page loads, -1 that
 * there is nothing more; any other state (the callers use 8, View.GONE) hides the footer's
 * content.
 */
public class RequestFoorterView extends LinearLayout {

    /**
     * setState values; any other value takes the default branch.
     */
    public static final int STATE_NO_MORE = -1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;

    private ProgressBar progressBar;
    private TextView hintText;

    public RequestFoorterView(Context context) {
        this(context, null);
    }

    public RequestFoorterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // 50 dp, rounded to the nearest pixel; at density 3 this is 150 px.
        setMinimumHeight((int) (50 * density + 0.5f));
        progressBar = new ProgressBar(context);
        // 20 dp square spinner with an 8 dp gap before the text; at density 3 that is 60 px and 24
        // px.
        int size = (int) (20 * density + 0.5f);
        LayoutParams barParams = new LayoutParams(size, size);
        barParams.rightMargin = (int) (8 * density + 0.5f);
        addView(progressBar, barParams);
        hintText = new TextView(context);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintText.setTextColor(Color.GRAY);
        addView(hintText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setState(STATE_NORMAL);
    }

    /**
     * Nothing is stored: each call just sets the children's visibility and the hint text.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_NORMAL:
                progressBar.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
                hintText.setText("点击加载更多");
                break;
            case STATE_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                hintText.setText("正在加载...");
                break;
            case STATE_NO_MORE:
                progressBar.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
                hintText.setText("没有更多数据了");
                break;
            // Both children are hidden, but the footer keeps its 50 dp minimum height and stays in
            // the list.
            default:
                progressBar.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                break;
        }
    }
}
