/*
 * Lets the user change the trade password. It checks the old, new and repeated new entries on the
 * device, then hands the old and new values to the PasswordChangeRequest singleton. A result
 * callback set just before each request decides the outcome. On success it clears the saved trade
 * keys in preferences, drops the current user's trade token and finishes after one second. On
 * failure it closes the loading dialog and shows the message from the request.
 */
package com.belrilix.raltafen.ui.activity.person.information;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.trade.order.PasswordChangeRequest;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.widget.LoadingDialog2;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;

public class NanTradeChangeActivity extends BaseActivity implements View.OnClickListener {
    private EditText change_trade_new_password_one;
    private EditText change_trade_new_password_two;
    private EditText change_trade_old_password;
    private String confirmNewPassword;
    private LoadingDialog2 dialog;
    private Handler handler;
    private String newPassword;
    private String oldPassword;
    private static final String TAG = NanTradeChangeActivity.class.getSimpleName();

    public NanTradeChangeActivity() {
        // The handler comes from the application and is only used here to delay the
        // dismiss-and-finish step after a successful change.
        this.handler = RaltaFenApplication.getMainHandler();
    }

    @Override
    protected void onPause() {
        // StatService records the page pause here; onResume below records the matching resume.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.nan_transaction_modify_activity);
    }

    @Override
    protected void initViews() {
        View changeTradeBack = findViewById(R.id.change_trade_back);
        this.change_trade_old_password = (EditText) findViewById(R.id.change_trade_password_0);
        this.change_trade_new_password_one = (EditText) findViewById(R.id.change_trade_password_1);
        this.change_trade_new_password_two = (EditText) findViewById(R.id.change_trade_password_2);
        View changeTradeSure = findViewById(R.id.change_trade_sure);
        changeTradeBack.setOnClickListener(this);
        changeTradeSure.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_trade_back:
                finishActivity();
                return;
            case R.id.change_trade_sure:
                // The three texts are copied into fields on each tap, so they always hold the last
                // submitted values.
                this.oldPassword = this.change_trade_old_password.getText().toString();
                this.newPassword = this.change_trade_new_password_one.getText().toString();
                this.confirmNewPassword = this.change_trade_new_password_two.getText().toString();
                // Emptiness is checked before equality. With old "a", new "b" and repeat "", the
                // user sees the empty-field toast, not the mismatch one.
                if (TextUtils.isEmpty(this.oldPassword) || TextUtils.isEmpty(this.newPassword) || TextUtils.isEmpty(this.confirmNewPassword)) {
                    ToastUtils.showShort("内容不能为空");
                    return;
                } else if (!this.newPassword.equals(this.confirmNewPassword)) {
                    ToastUtils.showShort("密码不一直,请重新输入");
                    return;
                } else {
                    // The dialog is shown before the request is sent and is closed by one of the
                    // two branches of the callback below.
                    showLoading();
                    PasswordChangeRequest request = PasswordChangeRequest.getInstance();
                    // The listener is set on the shared request object before changePassword is
                    // called, so the callback is in place when the request runs.
                    request.setListener(new PasswordChangeRequest.Callback2() {
                        @Override
                        public void onResult(boolean success, String msg) {
                            if (success) {
                                // After a successful change the stored trade keys are blanked and
                                // the cached trade token is cleared; the null check skips the
                                // token step when no user is loaded.
                                NanTradeChangeActivity.this.clearSavedPasswords();
                                UserBean user = RaltaFenApplication.getCurrentUser();
                                if (user != null) {
                                    user.setTradeToken(null);
                                }
                                // Dismissing, toasting and finishing all wait one second; the
                                // dialog is not cancelable, so it stays on screen for that time.
                                NanTradeChangeActivity.this.handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        NanTradeChangeActivity.this.dismissLoading();
                                        ToastUtils.showLong("交易密码修改成功,请重新登录");
                                        NanTradeChangeActivity.this.finishActivity();
                                    }
                                }, 1000L);
                                return;
                            }
                            // On failure the dialog closes at once and the message from the
                            // request is appended to the toast.
                            NanTradeChangeActivity.this.dismissLoading();
                            ToastUtils.showLong("修改失败: " + msg);
                        }
                    });
                    request.changePassword(this.oldPassword, this.newPassword);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Writes empty strings over "tran_key" and "tran_pass_key" and sets "fristgesture" to true
     * through PrefsHelper, fetching the helper once per write.
     */
    private void clearSavedPasswords() {
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_key", "");
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_pass_key", "");
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putBoolean("fristgesture", true);
    }

    /**
     * Creates the dialog on first use and reuses it afterwards; setCancelable(false) keeps the
     * back key from closing it while the request is pending.
     */
    private void showLoading() {
        if (this.dialog == null) {
            this.dialog = new LoadingDialog2(this);
            this.dialog.setMessage("数据加载中");
            this.dialog.setCancelable(false);
        }
        this.dialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so either callback
     * branch can call it.
     */
    private void dismissLoading() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
