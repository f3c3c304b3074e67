/*
 * Shows short messages and three styled, centred messages. showShort and showLong reuse one static
 * Toast built on the application context, so a new message replaces the text of the current one
 * instead of queuing. Because only the text is updated, the duration chosen when that Toast was
 * first created stays for later calls to either method. showWarning, showSuccess and showFailure
 * each build a new Toast from a layout inflated with the caller's context. All three layouts must
 * contain a TextView with id toast_warn_text.
 */
package com.raltafen.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;

/**
 * 类说明：Toast 类
 */
public class ToastUtils {

    /**
     * Created by whichever of showShort or showLong runs first, and reused by both afterwards.
     */
    private static Toast toast = null;

    public static void showShort(String info) {
        if(toast!=null){
            toast.setText(info);
        }else {
            toast= Toast.makeText(RaltaFenApplication.getApplication(), info, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showLong(String info) {
        if(toast!=null){
            toast.setText(info);
        }else {
            toast= Toast.makeText(RaltaFenApplication.getApplication(), info, Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public static void showWarning(Context context,String info){
        Toast toast = new Toast(RaltaFenApplication.getApplication());
        // The layout is inflated with the caller's context, while the Toast itself uses the
        // application context.
        View toast_view = View.inflate(context, R.layout.toast_warning_layout,null);
        TextView textView = (TextView) toast_view.findViewById(R.id.toast_warn_text);
        textView.setText(info);
        toast.setView(toast_view);
        toast.setDuration(Toast.LENGTH_LONG);
        // Places the toast at the centre of the screen with no x or y offset.
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * Same steps as showWarning with the success layout, but shown for the short duration.
     */
    public static void showSuccess(Context context,String info){
        Toast toast = new Toast(RaltaFenApplication.getApplication());
        View toast_view = View.inflate(context, R.layout.toast_success_layout,null);
        TextView textView = (TextView) toast_view.findViewById(R.id.toast_warn_text);
        textView.setText(info);
        toast.setView(toast_view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * Same steps as showWarning, using the failure layout and the long duration.
     */
    public static void showFailure(Context context,String info){
        Toast toast = new Toast(RaltaFenApplication.getApplication());
        View toast_view = View.inflate(context, R.layout.toast_fail_layout,null);
        TextView textView = (TextView) toast_view.findViewById(R.id.toast_warn_text);
        textView.setText(info);
        toast.setView(toast_view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
}
