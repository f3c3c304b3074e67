package com.belrilix.raltafen.util.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.WebView;

/**
 * X5内核的WebView，记录最近一次按下的位置（长按弹窗用）。
 * setSmallWebViewEnabled(true)之后创建的WebView按页面概览方式缩放，使宽页面适应较小的控件。
 */
public class X5WebView extends WebView {
    private static boolean smallWebViewEnabled = false;

    private int downX;
    private int downY;

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (smallWebViewEnabled) {
            getSettings().setUseWideViewPort(true);
            getSettings().setLoadWithOverviewMode(true);
        }
    }

    public static void setSmallWebViewEnabled(boolean enabled) {
        smallWebViewEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getDownX() {
        return downX;
    }

    public int getDownY() {
        return downY;
    }
}
