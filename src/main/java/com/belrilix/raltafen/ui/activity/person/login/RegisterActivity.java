/*
 * Runs the phone-number registration screen. The SMS button requests a "reg" code through
 * SmsCodeManager and starts a 60-second countdown on the shared main handler; initViews resumes
 * that countdown from SmsCodeManager's remaining seconds. Submitting checks the inputs locally and
 * builds a JSON body. If an introducer is given, it is checked with a GET first, then the JSON is
 * POSTed. When errcode is 0 it logs in through UserManager with the typed password. The mobile
 * field is written by both the SMS and submit paths and read in the register response callback.
 */
package com.belrilix.raltafen.ui.activity.person.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.account.UserManager;
import com.belrilix.raltafen.account.request.SmsCodeManager;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is the click listener for the SMS, submit, protocol and login views and for the action-bar back
 * image, which initActionBar wires to this.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = RegisterActivity.class.getSimpleName();

    private EditText mobileInput;
    private EditText passInput;
    private EditText passRepeatInput;
    private EditText smsInput;
    private EditText introducerInput;


    /**
     * Serves as both the SMS request button and the countdown label; it is not clickable while a
     * countdown runs.
     */
    private TextView smsButton;

    private View goButton;
    private TextView protocolView;
    private CheckBox agreeCheckBox;

    /**
     * Runnables posted here run on the main thread, so the countdown can update smsButton
     * directly.
     */
    private Handler mainHandler = RaltaFenApplication.getMainHandler();
    /**
     * Read inside postRegister's response callback, so login uses whatever value the field holds
     * when the response arrives.
     */
    private String mobile;
    /**
     * Seconds left on the SMS countdown; 60 is both the initial and the reset value, and
     * restoreCountdown may replace it.
     */
    private int countdown = 60;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        // initActionBar looks views up by id, so it must run after the layout is set.
        setContentView(R.layout.register_layout);
        initActionBar();
    }
    private boolean pending = false;

    @Override
    protected void initViews() {

        introducerInput = (EditText) findViewById(R.id.regist_introducer);
        mobileInput = (EditText) findViewById(R.id.regist_mobile);
        smsButton = (TextView) findViewById(R.id.regist_sms_get);
        smsInput = (EditText) findViewById(R.id.regist_sms_input);
        passInput = (EditText) findViewById(R.id.regist_pass);
        passRepeatInput = (EditText) findViewById(R.id.regist_pass_repeat);

        CheckBox passCheckBox = (CheckBox) findViewById(R.id.regist_pass_show);

        goButton = findViewById(R.id.regist_go);
        agreeCheckBox = (CheckBox) findViewById(R.id.regist_cb_agree);
        View loginButton = findViewById(R.id.regist_go_login);
        protocolView = (TextView) findViewById(R.id.regist_protocol);

        smsButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // 密码可见
        passCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the password as plain text; unchecked switches back to the
                    // masked text password type.
                    passInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        // 恢复短信验证码倒计时
        restoreCountdown();
    }

    /**
     * Any nonzero remaining time restarts the countdown from that value, so reopening the screen
     * does not re-enable the button early; for example, 42 remaining shows "42秒" and keeps ticking
     * down from there.
     */
    private void restoreCountdown() {
        int i = SmsCodeManager.getRemainingSeconds();
        if (i != 0) {
            countdown = i;
            startCountdown();
        }
    }

    /**
     * 倒计时
     */
    private void startCountdown() {
        // Trace from 60: the label shows "60秒", and each later tick drops one until "0秒" is shown.
        // The next tick resets the value and enables the button, so re-enabling takes countdown +
        // 1 ticks.
        smsButton.setText(countdown + "秒");
        smsButton.setClickable(false);

        int delayTime = 1000;
        // The runnable posts itself again every 1000 ms until it sees countdown at 0.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countdown == 0) {
                    // Reset so the next SMS request starts a full minute again.
                    countdown = 60;
                    smsButton.setText("获取短信");
                    smsButton.setClickable(true);
                } else {
                    --countdown;
                    smsButton.setText(countdown + "秒");
                    mainHandler.postDelayed(this, 1000);
                }
            }
        }, delayTime);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_image: // 返回
                finishActivity();
                break;
            case R.id.regist_sms_get: // 获取短信
                sendSmsCode();
                break;
            case R.id.regist_go: // 注册
                // The statistics event is logged before validation, so every tap counts, including
                // ones that fail the checks.
                StatService.onEvent(this, "regist_go", "RegisterActivity");
                submitRegister();
                break;
            case R.id.regist_protocol: // 协议
                // The service agreement opens in X5WebActivity, which gets its page title and
                // address through the "title" and "uri" extras.
                Intent intent = new Intent(this, X5WebActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("uri", ApiUrls.AGREEMENT_URL);
                startActivity(intent);
                break;
            case R.id.regist_go_login: // 登陆
                // Replaces this screen with the login screen instead of stacking both.
                startActivity(new Intent(this, LoginActivity.class));
                finishActivity();
                break;
            default:
                break;
        }
    }

    /**
     *  获取短信
     */
    private void sendSmsCode() {
        // The mobile is kept in a field and later reused by the register request and the login.
        // Registration reads the current field text again before sending.
        this.mobile = mobileInput.getText().toString();

        // Only the length is checked: fewer than 11 characters is rejected, and longer or
        // non-numeric text passes to the request.
        if (mobile.length() < 11) {
            ToastUtils.showShort("请填写正确的手机号码");
            return;
        }
        // The countdown starts before the request is sent and runs whatever its outcome.
        startCountdown();
        SmsCodeManager smsCodeManager = SmsCodeManager.getInstance();
        // The callback is set on the shared SmsCodeManager instance before the request, replacing
        // any earlier callback.
        smsCodeManager.setCallback(new SmsCodeManager.SmsCallback() {
            @Override
            public void onResult(boolean hasError, String msg) {
                if(hasError){
                    SmsCodeManager.recordSmsTime();
                }else{
                    ToastUtils.showLong(msg);
                }
            }
        });

        smsCodeManager.requestSmsCode("reg", mobile);


    }

    /**
     * 注册
     */
    private void submitRegister() {
        // Passwords are trimmed before checking, so "  abc  " becomes "abc" and fails the
        // 6-character minimum.
        String newPass = passInput.getText().toString().trim();
        String repeatPass = passRepeatInput.getText().toString().trim();
        String introducer = introducerInput.getText().toString().trim();

        if (newPass.length() < 6) {
            ToastUtils.showShort("密码不能少于6位");
            return;
        }

        if (!newPass.equals(repeatPass)) {
            ToastUtils.showShort("两次密码不一致");
            return;
        }

        // The SMS code is not trimmed, and any code shorter than 6 characters is rejected.
        String smsCode = smsInput.getText().toString();
        if (TextUtils.isEmpty(smsCode) || smsCode.length() < 6) {
            ToastUtils.showShort("请填写验证码");
            return;
        }

        // The agreement must be ticked, and it is checked only after all field checks pass.
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.showShort("请阅读协议");
            return;
        }

        // Registration and the follow-up login use the number currently in the field.
        this.mobile = mobileInput.getText().toString();
        // The introducer is always sent, even as an empty string; deviceid comes from
        // AppUtil.getAndroidId.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            jsonObject.put("pass", newPass);
            jsonObject.put("deviceid", AppUtil.getAndroidId(this));
            jsonObject.put("code", smsCode);
            jsonObject.put("introducer", introducer);
            jsonObject.put("rfrom", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObject.toString();

        // A non-empty introducer must pass the server check before the registration POST; an empty
        // one goes straight to postRegister.
        if (!TextUtils.isEmpty(introducer)) {
            checkIntroducer(introducer, jsonObject, newPass);
        } else{
            postRegister(jsonObject, newPass);
        }
    }

    /**
     * 检查推荐人
     * @param introducer
     * @param jsonObject
     * @param newPass
     */
    private void checkIntroducer(String introducer, final JSONObject jsonObject, final String newPass) {
        // On a network error or a nonzero errcode it shows a toast and no registration is sent; a
        // response that cannot be parsed only prints a stack trace.
        String url = ApiUrls.checkIntroducerUrl(introducer);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort("推荐人不存在(可选填)");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject resJsonObject = new JSONObject(response);
                    int errCode = resJsonObject.getInt("errcode");
                    if (errCode == 0) {
                        //推荐人存在，则继续执行注册
                        postRegister(jsonObject, newPass);
                    } else {
                        ToastUtils.showShort("推荐人不存在(可选填)");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the prepared JSON as the request body with a UTF-8 JSON media type; newPass is passed
     * on for the login that follows.
     */
    private void postRegister(JSONObject jsonObject, final String newPass) {
        OkHttpUtils.postString().url(ApiUrls.registerPageUrl())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort("网络连接异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errorCode = jsonObject.getInt("errcode");
                            // Maps errcode: 0 logs in, 14001 means the number is already
                            // registered, 14030 means a wrong SMS code, and any other value shows
                            // a generic failure. A body that cannot be parsed shows nothing.
                            switch (errorCode) {
                                case 0:
                                    loginAfterRegister(mobile, newPass);
                                    break;
                                case 14001:
                                    ToastUtils.showShort("手机号码已经注册");
                                    break;
                                case 14030:
                                    ToastUtils.showShort("短信验证码错误");
                                    break;
                                default:
                                    ToastUtils.showShort("注册失败");
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 登陆
     *
     * @param mobile
     * @param newPass
     */
    private void loginAfterRegister(String mobile, String newPass) {
        // Login goes through the UserManager singleton with this activity as context; the screen
        // closes only from inside the callback.
        UserManager.getInstance().login(this, mobile, newPass, new UserManager.LoginCallback() {
            @Override
            public void onResult(boolean hasError, String msg) {
                if (hasError) {
                    ToastUtils.showShort("登录成功");
                    finishActivity();
                }
            }
        });
    }

    /**
     * 初始化标题
     */
    private void initActionBar() {
        // Shows the back image and the centered title "注册", and routes the back image to this
        // class's onClick.
        ImageView baackImage = (ImageView) findViewById(R.id.actionbar_back_image);
        TextView manuImage = (TextView) findViewById(R.id.actionbar_title_center_text);
        manuImage.setText("注册");
        manuImage.setVisibility(View.VISIBLE);
        baackImage.setVisibility(View.VISIBLE);
        baackImage.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        // Paired with StatService.onPause so Baidu statistics can time this page.
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
}
