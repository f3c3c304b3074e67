/*
 * Recovers a forgotten login password on one screen. First a code is requested for the entered
 * phone number through SmsCodeManager. Then the code and the new password pair are posted as JSON
 * to the reset endpoint with OkHttpUtils. The phone number is stored only when a code is
 * requested, and submitReset sends that stored value, so a code request has to come first. The
 * get-code label runs the same per-second countdown as the trade reset screen, and the JSON reply
 * decides between a delayed finish and an error toast.
 */
package com.belrilix.raltafen.ui.activity.person.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.account.request.SmsCodeManager;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.LogUtil;
import com.raltafen.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Handler handler;
    /**
     * Written by requestSmsCode on every tap, before validation, and read by submitReset; it stays
     * null until the first code request.
     */
    private String phone;
    private EditText phone_input;
    private EditText confirmPasswordEdit;
    private EditText newPasswordEdit;
    private EditText sms_input;
    private TextView sms_text;
    private int time;
    private boolean isSending = false;
    private Runnable countdownRunnable;
    private static final String TAG = ForgetPasswordActivity.class.getSimpleName();
    /**
     * Countdown length in seconds, used as the start value and restored when a countdown ends.
     */
    private static int LENGTH = 60;

    public ForgetPasswordActivity() {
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
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.forget_password_activity);
    }

    @Override
    protected void initViews() {
        View backReghet = findViewById(R.id.forget_password_back);
        this.phone_input = (EditText) findViewById(R.id.forget_password_mobile);
        this.sms_input = (EditText) findViewById(R.id.forget_password_sms);
        this.sms_text = (TextView) findViewById(R.id.forget_password_sms_get);
        this.newPasswordEdit = (EditText) findViewById(R.id.forget_password_password_1);
        this.confirmPasswordEdit = (EditText) findViewById(R.id.forget_password_password_2);
        View sure = findViewById(R.id.forget_password_sure);
        backReghet.setOnClickListener(this);
        this.sms_text.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password_sms_get:
                requestSmsCode();
                return;
            case R.id.forget_password_sure:
                submitReset();
                return;
            case R.id.forget_password_back:
                finishActivity();
                return;
            default:
                return;
        }
    }

    private void submitReset() {
        String newPassword = this.newPasswordEdit.getText().toString();
        String confirmPassword = this.confirmPasswordEdit.getText().toString();
        // Empty fields are reported before a mismatch, so "abc" with an empty repeat gives the
        // fill-in-password toast.
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showShort("请填写密码");
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtils.showShort("两次密码不一致");
        } else {
            String path = "member/resetpwd";
            // The key parameter is AppUtil.sortedSha1Hash of the same path that appears in the r
            // parameter, so the two must change together.
            String url = "https://api.service.example/?r=member/resetpwd&key=" + AppUtil.sortedSha1Hash(path);
            JSONObject jsonObject = new JSONObject();
            // If put throws, the exception is only printed and the request still goes out with the
            // keys added so far. While phone is null, Android's JSONObject.put removes the
            // mapping, so "mobile" is left out of the body.
            try {
                jsonObject.put("mobile", this.phone);
                // The code is sent as typed, even when empty; no check is made on the device.
                jsonObject.put("code", this.sms_input.getText().toString());
                jsonObject.put("pwd", this.newPasswordEdit.getText().toString());
                jsonObject.put("pwd2", this.confirmPasswordEdit.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body is the JSON text, sent with an application/json UTF-8 content type; any
            // reply is handed to handleResetResponse whatever its content.
            OkHttpUtils.postString().url(url).content(jsonObject.toString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e2, int id) {
                    // A network error only logs and toasts; the countdown and the fields are left
                    // as they are.
                    LogUtil.logErrorWithTag("data", "网络连接失败: " + e2.toString());
                    ToastUtils.showShort("网络连接失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    ForgetPasswordActivity.this.handleResetResponse(response);
                }
            });
        }
    }

    /**
     * Treats errcode 0 as success and any other value as failure, with errmsg appended. A non-JSON
     * reply, or a missing errcode or errmsg, throws JSONException and ends in the plain failure
     * toast. For example, {"errcode":1,"errmsg":"x"} shows "密码重置失败:x", while {"errcode":1} shows
     * only "密码重置失败".
     */
    private void handleResetResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            LogUtil.logErrorWithTag("data", json.toString());
            if (json.getInt("errcode") == 0) {
                ToastUtils.showShort("密码重置成功,请查看短信");
                // The finish waits one second after the success toast is shown.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ForgetPasswordActivity.this.finishActivity();
                    }
                }, 1000L);
            } else {
                ToastUtils.showShort("密码重置失败:" + json.getString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort("密码重置失败");
        }
    }

    private void requestSmsCode() {
        // Stored before the check, so an invalid number still replaces a previously accepted one.
        this.phone = this.phone_input.getText().toString();
        // Only emptiness and a minimum of 11 characters are checked; a 10-character entry is
        // rejected.
        if (TextUtils.isEmpty(this.phone) || this.phone.length() < 11) {
            ToastUtils.showShort("请输入正确的手机号码");
            return;
        }
        // The countdown starts before the request, so the label is blocked while the request is in
        // flight.
        initTime();
        SmsCodeManager manager = SmsCodeManager.getInstance();
        manager.setCallback(new SmsCodeManager.SmsCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                if (success) {
                    // Success only shows a toast; nothing is recorded with SmsCodeManager here,
                    // unlike on the trade reset screen.
                    ToastUtils.showLong("获取短信了");
                } else {
                    ToastUtils.showLong("获取短信失败");
                    // On failure the pending tick is dropped and the runnable is run once with
                    // time at 0, which restores LENGTH and re-enables the label without reposting.
                    ForgetPasswordActivity.this.handler.removeCallbacks(ForgetPasswordActivity.this.countdownRunnable);
                    ForgetPasswordActivity.this.time = 0;
                    ForgetPasswordActivity.this.countdownRunnable.run();
                }
            }
        });
        manager.requestSmsCode("chanpwd", this.phone);
    }

    /**
     * Same countdown as on the trade reset screen. Starting at 60, the label reads 59 one second
     * later. It becomes clickable again 61 seconds after the start, when a tick finds time at 0
     * and restores LENGTH.
     */
    private void initTime() {
        this.sms_text.setText(this.time + "秒");
        this.sms_text.setClickable(false);
        this.countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (ForgetPasswordActivity.this.time == 0) {
                    ForgetPasswordActivity.this.time = ForgetPasswordActivity.LENGTH;
                    ForgetPasswordActivity.this.sms_text.setText("获取短信");
                    ForgetPasswordActivity.this.sms_text.setClickable(true);
                    return;
                }
                ForgetPasswordActivity.this.sms_text.setText(--ForgetPasswordActivity.this.time + "秒");
                ForgetPasswordActivity.this.handler.postDelayed(this, 1000L);
            }
        };
        this.handler.postDelayed(this.countdownRunnable, 1000L);
    }

    @Override
    protected void onDestroy() {
        // countdownRunnable is null until the first code request, hence the check.
        if (this.countdownRunnable != null) {
            this.handler.removeCallbacks(this.countdownRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key finishes with plain finish(), while the on-screen back button goes through
        // finishActivity.
        finish();
    }
}
