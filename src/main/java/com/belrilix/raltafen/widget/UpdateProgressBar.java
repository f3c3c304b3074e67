/*
 * Shows download or update progress as a bar with a percentage label. init inflates the layout,
 * keeps its ProgressBar and TextView, and adds it at full width. setProgress updates both the bar
 * and the label together.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrilix.raltafen.R;

/**
 * 显示更新进度的进度条
 * 
 */
public class UpdateProgressBar extends LinearLayout {
    private ProgressBar progressBar;
    private TextView progressText;

    public UpdateProgressBar(Context context) {
        this(context, null);
    }

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateProgressBar(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.update_progress_layout, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress_pb);
        progressText = (TextView) view.findViewById(R.id.update_progress_tv);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(view, lp);
    }

    /**
     * 设置更新进度条显示的百分比
     * 
     * @param percent
     *            更新百分比
     */
    public void setProgress(int percent) {
        progressBar.setProgress(percent);
        // The value is in the bar's own units, so it is scaled against getMax and truncated; for
        // example, with max 200 a value of 50 gives 50 / 200 * 100 = 25%. The float factor keeps
        // the division from truncating to 0.
        int progress = (int) (percent * 1.0f / progressBar.getMax() * 100);
        progressText.setText(String.valueOf(progress) + "%");
    }
}
