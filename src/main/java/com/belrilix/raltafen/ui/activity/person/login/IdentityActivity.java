/*
 * Checks the user's trading password before a new unlock pattern is created. The user's trade id
 * is shown, and on login the typed password is sent to the same adapter endpoint that
 * GestureVertifyActivity uses. On STATE 0 the password is stored encoded under "tran_pass_key",
 * where GestureVertifyActivity later decodes it for pattern-based login. Then the token is saved,
 * the user is marked as logged in, and GestureCreateActivity opens. Failures only show a toast and
 * leave the screen open for another try.
 */
package com.belrilix.raltafen.ui.activity.person.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.person.information.NanMoneyResetActivity;
import com.belrilix.raltafen.widget.LoadingDialog2;
import com.raltafen.util.CipherUtil;
import com.raltafen.util.LogUtil;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 说明：手势密码修改时身份验证页面
 *
 */
public class IdentityActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = IdentityActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private Handler mainHandler = RaltaFenApplication.getMainHandler();
    private EditText passwordInput;
    private TextView tradeIdText;
    private UserBean user;
    /**
     * Read from the "constant" extra, defaulting to 0; only the values 1 and 5 are passed on to
     * GestureCreateActivity.
     */
    private int constant = 0;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.identity_activity);
        Intent intent = getIntent();
        constant = intent.getIntExtra("constant", 0);
    }

    @Override
    protected void initViews() {
        ImageView back = (ImageView) findViewById(R.id.identity_back);
        tradeIdText = (TextView) findViewById(R.id.identity_edit_account);
        passwordInput = (EditText) findViewById(R.id.identity_edit_pass);
        View login = findViewById(R.id.identity_login);
        View forget = findViewById(R.id.identity_forget);
        login.setOnClickListener(this);
        forget.setOnClickListener(this);
        back.setOnClickListener(this);
        user = RaltaFenApplication.getCurrentUser();
        if (user != null) {
            // With no current user the label keeps its text from the layout.
            tradeIdText.setText(user.getTradeId() + "(南交所)");
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.identity_back:
                finishActivity();
                break;
            case R.id.identity_login:
                verifyPassword();//验证登录密码
                break;
            case R.id.identity_forget:
                startActivity(new Intent(this, NanMoneyResetActivity.class));//跳到重置页面
                break;
            default:
                break;
        }
    }

    /**
     * 登录验证
     */
    private boolean verifyPassword() {
        // Returns false with no message when there is no user or trade id, or when the trimmed
        // password is empty; otherwise it queues the request and returns true before any reply.
        if (RaltaFenApplication.getCurrentUser() != null && RaltaFenApplication.getCurrentUser().getTradeId() != null) {
            // The input is trimmed, so a password made only of spaces counts as empty and sends
            // nothing.
            final String tradePass = passwordInput.getText().toString().trim();
            if (!TextUtils.isEmpty(tradePass)) {
                String baseUrl = AdapterConfig.adapterUrl;
                baseUrl = baseUrl + "ADAPTER=" + "011001";
                String pTradeId = "&TRADERID=" + user.getTradeId();
                String pTradePass = "&TRADEPASS=" + Uri.encode(tradePass);
                String pType = "&TYPE=" + 0;
                String pIp = "&IPADDRESS=" + RaltaFenApplication.getCurrentUser().getIpAddress();
                String infoUrl = baseUrl + pTradeId + pTradePass + pType + pIp;
                // LoadingDialog2 is stored in a ProgressDialog field, so it must be a
                // ProgressDialog subclass.
                progressDialog = new LoadingDialog2(this);
                progressDialog.show();
                OkHttpUtils.get().url(infoUrl).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Unlike GestureVertifyActivity, a network error leaves this screen open
                        // so the user can try again.
                        dismissProgressDialog();
                        LogUtil.logErrorWithTag("data",
                                e.toString());
                        ToastUtils.showShort("网络连接异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgressDialog();
                        // tradePass is passed on so the same password that was sent can be stored
                        // once the server accepts it.
                        handleLoginResult(response, tradePass);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * 处理登陆结果
     */
    private void handleLoginResult(String response, String password) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("STATE") == 0) {
//                只有登陆成功才设置手势密码
                PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_pass_key", CipherUtil.encode(password));
                RaltaFenApplication.getCurrentUser().setTradeToken(jsonObject.getString("TOKEN"));
//                登录交易成功后标记用户已登录
                RaltaFenApplication.getCurrentUser().setIsLoginGestures(true);
                Intent intent = new Intent(this, GestureCreateActivity.class);
                // Any other constant sends no extra, so GestureCreateActivity then uses its own
                // default.
                if (constant == 5) {
                    intent.putExtra("constant", 5);
                } else if (constant == 1) {
                    intent.putExtra("constant", 1);
                }
                startActivity(intent);
                finishActivity();
            } else {
                // A rejected password shows the server's MSG and keeps the input, so the user can
                // correct it and resend.
                ToastUtils.showShort(jsonObject.getString("MSG"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("登录失败");
        }
    }

    private void dismissProgressDialog() {
        // The null check covers a dismiss before any request has created the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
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
}
