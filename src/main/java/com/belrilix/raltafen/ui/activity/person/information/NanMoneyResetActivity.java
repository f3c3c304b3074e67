/*
 * Resets the capital password with an SMS code. To request a code, the user enters a mobile
 * number, which must match the signed-in user's number. The send button then counts down from
 * sixty on the main handler, and restoreCountdown resumes a countdown already in progress, using
 * the remaining seconds from SmsCodeManager. Submitting needs only a non-empty code, which goes to
 * PasswordResetManager together with a fixed first argument. On success the screen waits one
 * second, says the new password arrives by SMS, and finishes. onDestroy removes the pending
 * countdown tick from the shared handler.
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
import com.belrilix.raltafen.account.request.PasswordResetManager;
import com.belrilix.raltafen.account.request.SmsCodeManager;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog2;

public class NanMoneyResetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = NanMoneyResetActivity.class.getSimpleName();

    private EditText mobileInput;
    private EditText smsInput;
    private TextView smsButton;
    private Handler handler = RaltaFenApplication.getMainHandler();
    /**
     * Seconds left on the send button. It goes back to 60 when a countdown ends, and
     * restoreCountdown may overwrite it.
     */
    private int countdownSeconds = 60;
    /**
     * The current tick. startCountdown replaces it each time; a failed request and onDestroy
     * remove it.
     */
    private Runnable countdownRunnable;

    private LoadingDialog2 loadingDialog;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.nan_capital_reset_activity);
    }

    @Override
    protected void initViews() {
        View back = findViewById(R.id.reset_money_back);
        mobileInput = (EditText) findViewById(R.id.reset_money_mobile_input);
        smsInput = (EditText) findViewById(R.id.reset_money_sms_input);
        smsButton = (TextView) findViewById(R.id.reset_money_sms_get);
        View sure = findViewById(R.id.reset_money_sure);

        back.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        sure.setOnClickListener(this);
        // Runs inside initViews because it needs smsButton, which has just been looked up.
        restoreCountdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_money_back:
                finishActivity();
                break;
            case R.id.reset_money_sms_get:
                // 获取验证码
                requestSmsCode();
                break;
            case R.id.reset_money_sure:
                // 资金密码重置
                submitReset();
                break;
            default:
                break;
        }
    }

    private void restoreCountdown() {
        // Zero means no countdown is being tracked. Any other value, such as 42, starts the label
        // at 42 and counts down from there.
        int seconds = SmsCodeManager.getRemainingSeconds();
        if (seconds != 0) {
            countdownSeconds = seconds;
            startCountdown();
        }
    }

    private void startCountdown() {
        // The first tick comes after one second. Starting at 60, the label reads 60, then 59 a
        // second later, and reaches 0 after 60 ticks; the 61st tick restores the label and
        // re-enables the button.
        smsButton.setText(countdownSeconds + "秒");
        // Blocks repeated requests while the countdown runs.
        smsButton.setClickable(false);
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds == 0) {
                    // Resetting to 60 here means the next countdown, unless restoreCountdown
                    // overrides it, runs a full minute.
                    countdownSeconds = 60;
                    smsButton.setText("获取短信");
                    smsButton.setClickable(true);
                } else {
                    smsButton.setText(--countdownSeconds + "秒");
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(countdownRunnable, 1000);
    }

    private void requestSmsCode() {
        UserBean user = RaltaFenApplication.getCurrentUser();
        // With no signed-in user, the click does nothing and shows no message.
        if (user != null) {
            String mobile = mobileInput.getText().toString();
            // Only a minimum length is checked here; longer text goes on to the exact match below.
            if (mobile.length() < 11) {
                ToastUtils.showShort("请填写正确的手机号码");
                return;
            }
            // The entered number must exactly match the one stored on the signed-in user.
            if (!user.getMobile().equals(mobile)) {
                ToastUtils.showShort("手机号码有误");
                return;
            }

            // The countdown starts before the request result arrives and ends at once if the
            // request fails. Only a successful request records the send time used by
            // restoreCountdown.
            startCountdown();
            SmsCodeManager manager = SmsCodeManager.getInstance();
            manager.setCallback(new SmsCodeManager.SmsCallback() {
                @Override
                public void onResult(boolean success, String msg) {
                    if (success) {
                        SmsCodeManager.recordSmsTime();
                    } else {
                        ToastUtils.showLong(msg);
                        // Cancels the pending tick, then runs the runnable once with zero, so it
                        // takes the reset branch immediately and re-enables the button.
                        handler.removeCallbacks(countdownRunnable);
                        countdownSeconds = 0;
                        countdownRunnable.run();
                    }
                }
            });
            // Sends a fixed type string with the checked number; the result arrives in the
            // callback above.
            manager.requestSmsCode("chgnjsbpwd", mobile);
        }
    }

    private void submitReset() {
        String code = smsInput.getText().toString();
        // Only the code is checked here; the mobile field is not read again on submit.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showLong("验证码不能为空");
            return;
        }
        showLoading();
        PasswordResetManager manager = PasswordResetManager.getInstance();
        manager.setListener(new PasswordResetManager.PasswordResetListener() {
            @Override
            public void onResult(boolean success, String msg) {
                if (success) {
                    // As on the change screen, the loading dialog stays up for one second before
                    // the success message appears.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ToastUtils.showLong("资金密码重置成功,请查看短信");
                            finishActivity();
                        }
                    }, 1000);
                } else {
                    ToastUtils.showLong(msg);
                    hideLoading();
                }
            }
        });
        // The first argument is a fixed value passed through unchanged; the second is the code the
        // user typed.
        manager.resetPassword("2", code);
    }

    @Override
    protected void initData() {

    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage("数据加载中");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (countdownRunnable != null) {
            // Stops the countdown ticks on the application's main handler, which outlives this
            // activity.
            handler.removeCallbacks(countdownRunnable);
        }
        super.onDestroy();
    }
}
