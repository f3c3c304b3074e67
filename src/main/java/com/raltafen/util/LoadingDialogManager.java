package com.raltafen.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.belrilix.raltafen.widget.LoadingDialog;
import com.belrilix.raltafen.widget.dialog.MiniProgressBar;
import com.belrilix.raltafen.widget.dialog.StockDetailDialog;

/**
 * 类说明：加载对话框与下载进度对话框的管理。dismiss和setProgress可在任意线程调用，会切到主线程执行。
 */
public class LoadingDialogManager {
    private static LoadingDialogManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoadingDialog loadingDialog;
    private Dialog progressDialog;
    private MiniProgressBar progressBar;

    private LoadingDialogManager() {
    }

    public static synchronized LoadingDialogManager getInstance() {
        if (instance == null) {
            instance = new LoadingDialogManager();
        }
        return instance;
    }

    /**
     * 显示带提示文字的加载对话框，替换之前未关闭的那个
     */
    public void showLoading(Context context, String message) {
        if (loadingDialog != null) {
            loadingDialog.destroy();
        }
        loadingDialog = new LoadingDialog(context, message);
        loadingDialog.show();
    }

    public void dismissLoading() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.destroy();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * 显示行情提醒设置对话框并返回它，由调用者设置监听和关闭
     */
    public StockDetailDialog showWaitDialog(Activity activity) {
        StockDetailDialog dialog = new StockDetailDialog(activity);
        dialog.show();
        return dialog;
    }

    /**
     * 显示0-100的进度对话框（不可取消），用setProgress更新
     */
    public void showProgressDialog(Context context) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressBar = new MiniProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        FrameLayout container = new FrameLayout(context);
        int padding = DensityUtil.dpToPx(16);
        container.setPadding(padding, padding, padding, padding);
        container.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(24)));
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(container);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void setProgress(final int progress) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    public void dismissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    progressBar = null;
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
