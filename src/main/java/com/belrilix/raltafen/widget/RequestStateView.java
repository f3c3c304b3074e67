/*
 * Overlay, built in code, with a spinner above a grey message centred in the view. setState
 * switches between hidden, loading, failed and no network, and stores the state. The whole view
 * takes clicks, and onClick passes them to the listener only in the two error states.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 请求状态视图, laid over a list or page while its request runs. States: 1 hidden (content
 * shown), 101 loading, 201 load failed or nothing loaded, 301 no network. In 201 and 301 a tap
 * asks the StateViewClickListener to retry.
 */
public class RequestStateView extends FrameLayout implements View.OnClickListener {

    /**
     * setState values; unknown values, like STATE_NORMAL, hide the view.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_LOADING = 101;
    public static final int STATE_FAILED = 201;
    public static final int STATE_NO_NETWORK = 301;

    public interface StateViewClickListener {
        void onViewStateClick();
    }

    private ProgressBar progressBar;
    private TextView messageText;
    /**
     * Kept so onClick can tell whether a tap should ask for a retry.
     */
    private int state = STATE_NORMAL;
    private StateViewClickListener listener;

    public RequestStateView(Context context) {
        this(context, null);
    }

    public RequestStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        box.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageText = new TextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageText.setTextColor(Color.GRAY);
        messageText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // 8 dp truncated, not rounded; at density 2.75 this is 22 px.
        textParams.topMargin = (int) (8 * getResources().getDisplayMetrics().density);
        box.addView(messageText, textParams);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A click listener makes the view clickable, so while shown it takes taps, also in the
        // loading state, where onClick ignores them.
        setOnClickListener(this);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        // Stored for any value, also values that the switch treats as hidden.
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                messageText.setText("正在加载...");
                break;
            case STATE_FAILED:
                setVisibility(View.VISIBLE);
                // In the error states only the spinner is hidden; the message keeps the visibility
                // set elsewhere.
                progressBar.setVisibility(View.GONE);
                messageText.setText("暂无数据，点击重新加载");
                break;
            case STATE_NO_NETWORK:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                messageText.setText("网络连接异常，点击重新加载");
                break;
            default:
                // Only the view itself is hidden; the spinner and text keep their last settings
                // until a shown state sets them again.
                setVisibility(View.GONE);
                break;
        }
    }

    public void setOnViewStateClickLintener(StateViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if ((state == STATE_FAILED || state == STATE_NO_NETWORK) && listener != null) {
            listener.onViewStateClick();
        }
    }
}
