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
 * 图表数据加载视图, shown in place of a chart: state 0 hidden, 1 loading, 2 failed. In the failed
 * state a tap goes to the LoadingClickListener, which reloads.
 */
public class CommonDataLoading extends LinearLayout implements View.OnClickListener {

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_FAILED = 2;

    public interface LoadingClickListener {
        void onLoadingClick(View v);
    }

    private ProgressBar progressBar;
    private TextView messageText;
    private int state = STATE_HIDDEN;
    private LoadingClickListener listener;

    public CommonDataLoading(Context context) {
        this(context, null);
    }

    public CommonDataLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageText = new TextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        messageText.setTextColor(Color.GRAY);
        addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
        setLoadingStuta(STATE_HIDDEN);
    }

    public void setLoadingStuta(int state) {
        this.state = state;
        if (state == STATE_LOADING) {
            setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            messageText.setText("数据加载中...");
        } else if (state == STATE_FAILED) {
            setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            messageText.setText("数据加载失败，点击重试");
        } else {
            setVisibility(View.GONE);
        }
    }

    public int getState() {
        return state;
    }

    public void setOnLoadingClickListener(LoadingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (state == STATE_FAILED && listener != null) {
            listener.onLoadingClick(v);
        }
    }
}
