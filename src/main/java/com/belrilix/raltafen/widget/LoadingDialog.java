/*
 * Wraps a cancellable Dialog that shows a spinning LodingCircularView beside a message. It keeps
 * the spinner animation in step with the dialog's visibility: show starts it, while dismiss,
 * destroy and a user cancel all stop it. The content view is inflated once in the constructor and
 * reused. After destroy clears the dialog, show builds a new one around the same content view.
 */
package com.belrilix.raltafen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;

/**
 * 加载对话框
 *
 */
public class LoadingDialog {

    private Context context;
    private LinearLayout dialogView;
    Dialog dialog;
    LodingCircularView loadingView;

    /**
     * Stops the animation when the user cancels with back or an outside touch, since that path
     * never goes through dismiss.
     */
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface d) {
            loadingView.stopLoading();
        }
    };

    /**
     * 构造加载对话框
     * @param context
     * @param message 提示文字
     */
    public LoadingDialog(Context context, String message) {
        // The view is inflated without a parent, and its inner LinearLayout becomes the dialog
        // content at full width and height.
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.common_loding_dialog_view, null);
        dialogView = (LinearLayout) view.findViewById(R.id.common_dialog_view);
        loadingView = (LodingCircularView) view.findViewById(R.id.common_dialog_lcv);
        TextView dialogText = (TextView) view.findViewById(R.id.common_dialog_text);
        dialogText.setText(message);
        dialog = new Dialog(context, R.style.common_loading_dialog);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(cancelListener);
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }
    /**
     * 显示加载对话框，同时启动加载动画
     */
    public void show() {
        // The dialog is only null after destroy; show then rebuilds it with the same settings and
        // content as the constructor.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.common_loading_dialog);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(cancelListener);
            dialog.setContentView(dialogView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        dialog.show();
        loadingView.startLoading();
    }

    /**
     * 隐藏加载对话框，同时关闭加载动画
     */
    public void dismiss() {
        if (dialog != null) {
            loadingView.stopLoading();
            dialog.dismiss();
        }
    }

    /**
     * 销毁加载对话框
     */
    public void destroy() {
        // The content view is detached from its old parent so that a later show can set it into a
        // new dialog, because a view may have only one parent.
        if (dialog != null) {
            loadingView.stopLoading();
            dialog.dismiss();
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
            dialog = null;
        }
    }

}
