/*
 * Resets the trade password with an SMS code: the user enters a mobile number, requests a code,
 * and submits the code through the PasswordResetManager singleton. Requesting a code starts a
 * countdown on the get-code label. One runnable drives it by reposting itself on the handler every
 * second, and it shares the time counter with the SMS callback. initCountdown continues a
 * countdown reported by SmsCodeManager when the screen opens, and onDestroy removes any pending
 * tick. A successful reset blanks the saved trade keys and finishes after one second.
 */
package com.belrilix.raltafen.ui.activity.person.information;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.account.request.PasswordResetManager;
import com.belrilix.raltafen.account.request.SmsCodeManager;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.widget.LoadingDialog2;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;

public class NanTradeResetActivity extends BaseActivity implements View.OnClickListener {
    private LoadingDialog2 dialog;
    private Handler handler;
    private EditText reset_trade_mobile;
    private EditText reset_trade_sms;
    private TextView reset_trade_sms_get;
    /**
     * Seconds left on the get-code label; it starts at LENGTH and goes back to LENGTH whenever the
     * countdown reaches zero.
     */
    private int time;
    private Runnable countdownRunnable;
    private static final String TAG = NanMoneyResetActivity.class.getSimpleName();
    /**
     * Countdown length in seconds, used both as the start value and as the value restored after
     * each countdown ends.
     */
    private static int LENGTH = 60;

    public NanTradeResetActivity() {
        this.handler = RaltaFenApplication.getMainHandler();
        this.time = LENGTH;
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so the runnable stops reposting itself and touching the label
        // once the screen is gone.
        this.handler.removeCallbacks(this.countdownRunnable);
        super.onDestroy();
    }

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.nan_transaction_reset_activity);
    }

    @Override
    protected void initViews() {
        View resetBack = findViewById(R.id.reset_trade_back);
        this.reset_trade_mobile = (EditText) findViewById(R.id.reset_trade_mobile_input);
        this.reset_trade_sms = (EditText) findViewById(R.id.reset_trade_sms_input);
        this.reset_trade_sms_get = (TextView) findViewById(R.id.reset_trade_sms_get);
        View resetSure = findViewById(R.id.reset_trade_sure);
        resetBack.setOnClickListener(this);
        this.reset_trade_sms_get.setOnClickListener(this);
        resetSure.setOnClickListener(this);
        // Runs after the label is looked up, because a resumed countdown writes to it straight
        // away.
        initCountdown();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_trade_sms_get:
                requestSmsCode();
                return;
            case R.id.reset_trade_sure:
                submitReset();
                return;
            case R.id.reset_trade_back:
                finishActivity();
                return;
            default:
                return;
        }
    }

    // Resumes a countdown still running from an earlier SMS request
    private void initCountdown() {
        // A value of 0 means no countdown is running. Any other value, say 42, replaces time, so
        // the label shows "42秒" and counts down from there.
        int remainingSeconds = SmsCodeManager.getRemainingSeconds();
        if (remainingSeconds != 0) {
            this.time = remainingSeconds;
            initTime();
        }
    }

    /**
     * Shows the current time, blocks clicks and posts the first tick one second later. Each tick
     * decrements before displaying: starting at 60, the label reads 59 after one second and 0
     * after sixty. The tick after that sees 0, restores LENGTH, shows the get-code text and
     * re-enables the label, 61 seconds after the start. Each call replaces countdownRunnable with
     * a new instance.
     */
    private void initTime() {
        this.reset_trade_sms_get.setText(this.time + "秒");
        this.reset_trade_sms_get.setClickable(false);
        this.countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (NanTradeResetActivity.this.time == 0) {
                    NanTradeResetActivity.this.time = NanTradeResetActivity.LENGTH;
                    NanTradeResetActivity.this.reset_trade_sms_get.setText("获取短信");
                    NanTradeResetActivity.this.reset_trade_sms_get.setClickable(true);
                    return;
                }
                NanTradeResetActivity.this.reset_trade_sms_get.setText(--NanTradeResetActivity.this.time + "秒");
                NanTradeResetActivity.this.handler.postDelayed(this, 1000L);
            }
        };
        this.handler.postDelayed(this.countdownRunnable, 1000L);
    }

    private void requestSmsCode() {
        UserBean userBean = RaltaFenApplication.getCurrentUser();
        // With no current user the tap does nothing and shows no message.
        if (userBean != null) {
            String mobile = this.reset_trade_mobile.getText().toString();
            // Only the length is checked. "1380013800" (10 characters) is rejected, while any text
            // of 11 or more characters, digits or not, is sent.
            if (mobile.length() < 11) {
                ToastUtils.showShort("请填写正确的手机号码");
                return;
            }
            // The countdown starts before the request, so the label is blocked while the request
            // is in flight.
            initTime();
            SmsCodeManager manager = SmsCodeManager.getInstance();
            manager.setCallback(new SmsCodeManager.SmsCallback() {
                @Override
                public void onResult(boolean success, String msg) {
                    if (success) {
                        // Only a successful send is recorded with SmsCodeManager.
                        SmsCodeManager.recordSmsTime();
                    } else {
                        ToastUtils.showLong(msg);
                        // On failure the pending tick is removed, time is forced to 0 and the
                        // runnable is run once directly. It then takes its zero branch, restores
                        // LENGTH and makes the label clickable again without posting another tick.
                        NanTradeResetActivity.this.handler.removeCallbacks(NanTradeResetActivity.this.countdownRunnable);
                        NanTradeResetActivity.this.time = 0;
                        NanTradeResetActivity.this.countdownRunnable.run();
                    }
                }
            });
            manager.requestSmsCode("chgnjstpwd", mobile);
        }
    }

    private void submitReset() {
        String sms = this.reset_trade_sms.getText().toString();
        // Only emptiness of the code is checked; the mobile field is not read here.
        if (TextUtils.isEmpty(sms)) {
            ToastUtils.showLong("验证码不能为空");
            return;
        }
        // The dialog is shown before the request and closed in either callback branch.
        showLoading();
        PasswordResetManager manager = PasswordResetManager.getInstance();
        manager.setListener(new PasswordResetManager.PasswordResetListener() {
            @Override
            public void onResult(boolean success, String msg) {
                if (success) {
                    // On success the dismiss, toast, clearing of saved keys and finish all run one
                    // second later.
                    NanTradeResetActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NanTradeResetActivity.this.dismissLoading();
                            ToastUtils.showLong("交易密码重置成功,请查看短信");
                            NanTradeResetActivity.this.clearSavedPasswords();
                            NanTradeResetActivity.this.finishActivity();
                        }
                    }, 1000L);
                } else {
                    ToastUtils.showLong(msg);
                    NanTradeResetActivity.this.dismissLoading();
                }
            }
        });
        // The first argument is the fixed string "1"; the second is the entered code.
        manager.resetPassword("1", sms);
    }

    /**
     * Same three preference writes as after a trade password change: both trade keys blanked and
     * "fristgesture" set to true.
     */
    private void clearSavedPasswords() {
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_key", "");
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_pass_key", "");
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putBoolean("fristgesture", true);
    }

    /**
     * Created on first use and reused; unlike the change screen, cancelable is left as the dialog
     * sets it.
     */
    private void showLoading() {
        if (this.dialog == null) {
            this.dialog = new LoadingDialog2(this);
            this.dialog.setMessage("数据加载中");
        }
        this.dialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissLoading() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
