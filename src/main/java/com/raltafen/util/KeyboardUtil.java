package com.raltafen.util;

import android.content.Context;
import android.widget.EditText;

/**
 * 类说明：软键盘工具，供刚创建、尚未显示的输入框使用
 */
public class KeyboardUtil {
    /**
     * Delay before the keyboard is asked for, so a view built in a constructor is attached first.
     */
    private static final long SHOW_DELAY = 300;

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodUtil.hideKeyboard(editText, context);
    }

    /**
     * 延迟弹出软键盘：输入框先获取焦点，待其显示后再请求键盘
     */
    public static void showSoftInputDelayed(final Context context, final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtil.showKeyboard(editText, context);
            }
        }, SHOW_DELAY);
    }
}
