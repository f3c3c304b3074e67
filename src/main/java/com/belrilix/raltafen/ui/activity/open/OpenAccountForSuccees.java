/*
 * Shows the user's trade ID and a six-character password taken from the "card" extra, then sends
 * two chained GET requests that change passwords. Both steps run only when the "pwd" and "card"
 * extras are both non-empty. The fields oldPwd, cardPwd, token and tradeId are filled in
 * setupContentView before the first request reads them. Adapter 011032 changes the trade password
 * from the "pwd" value to cardPwd, and only a STATE of 0 in its JSON reply starts adapter 013003,
 * whose success shows a toast.
 */
package com.belrilix.raltafen.ui.activity.open;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.raltafen.util.LogUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.person.information.NanInformationActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户的页面
 */
public class OpenAccountForSuccees extends BaseActivity implements View.OnClickListener {

    private static final String TAG = OpenAccountForSuccees.class.getSimpleName();

    private TextView tradeIdView;
    private TextView tradePwdView;
    private TextView moneyPwdView;

    private String oldPwd;
    /**
     * Six characters of the card extra, used both as the new trade password and as the money
     * password sent to 013003.
     */
    private String cardPwd;
    private String token;
    private String tradeId;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.open_account_succees_layout);
        bindViews();

        Intent intent = getIntent();
        String pwdExtra = intent.getStringExtra("pwd");
        String cardExtra = intent.getStringExtra("card");
        if (!TextUtils.isEmpty(pwdExtra)&&!TextUtils.isEmpty(cardExtra)){
            oldPwd=pwdExtra;
            // substring(12, 18) takes the characters at indexes 12 through 17, so an 18-character
            // card value yields its last six characters.
            cardPwd=cardExtra.substring(12,18);
            UserBean user = RaltaFenApplication.getCurrentUser();
            // The trade ID and token are read once here and reused by both requests, so later
            // changes to the current user are not seen by them.
            tradeId=user.getTradeId();
            token=user.getTradeToken();

            tradeIdView.setText(tradeId);
            tradePwdView.setText(cardPwd);
            // The same value appears in both password views because cardPwd is sent as the new
            // trade password and as the money password.
            moneyPwdView.setText(cardPwd);

            requestTradePwdChange();
        }
    }


    private void bindViews() {
        tradeIdView = (TextView) findViewById(R.id.open_success_traderId);
        tradePwdView = (TextView) findViewById(R.id.open_success_traderPwd);
        moneyPwdView = (TextView) findViewById(R.id.open_success_moneyPwd);
        View closeView = findViewById(R.id.open_bank_success_close);
        View serviceView = findViewById(R.id.open_bank_success_service);
        View moneyView = findViewById(R.id.open_success_money);
        View changeView = findViewById(R.id.open_success_change);

        closeView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        moneyView.setOnClickListener(this);
        changeView.setOnClickListener(this);
    }

    private void requestTradePwdChange() {
        changeTradePwd();
    }

    private void changeTradePwd() {

        UserBean user = RaltaFenApplication.getCurrentUser();
        // Without a current user, no request is sent and nothing is reported.
        if (null != user) {
            String url = AdapterConfig.adapterUrl +
                    "ADAPTER=011032" +
                    "&TRADERID=" + tradeId +
                    "&OLDPWD=" + oldPwd +
                    "&NEWPWD=" + cardPwd +
                    "&IPADDRESS=" + user.getIpAddress()+
                    "&TOKEN=" + token;

            // the url carries passwords, so only the adapter code is logged
            LogUtil.logErrorWithTag("data", "ADAPTER=011032");

            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            parseTradePwdResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.logErrorWithTag("data", "修改交易密码--011032网络连接异常: 修改交易密码失败");
                        }

                        // Called from onResponse on the same callback object; a JSONException is
                        // only printed, so a malformed reply ends the chain with no message to the
                        // user.
                        public void parseTradePwdResponse(String response, int id) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                // STATE arrives as a string and is parsed to an int; only 0 chains
                                // the money password request, so 013003 never runs after 011032
                                // returns a non-zero STATE.
                                int state = Integer.parseInt(jsonObject.getString("STATE"));
                                if (state == 0) {
                                    // modify success
                                    changeMoneyPwd();
                                }else{
                                    LogUtil.logErrorWithTag("data", "修改交易密码--011032返回失败: 修改交易密码失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });
        }
    }


    private void changeMoneyPwd() {

        // Sends cardPwd as both the current and the new money password, with the token and trade
        // ID from the fields set in setupContentView.
        String url = AdapterConfig.adapterUrl +
                "ADAPTER=013003" +
                "&TOKEN=" + token+
                "&CUSTTRADEID=" + tradeId +
                "&CUSTMONEYPWD=" + cardPwd +
                "&NCUSTMONEYPWD=" + cardPwd +
                "&BANKID=424"+
                "&TRADERID=" + tradeId +
                "&TRADERID=" + tradeId;

        // the url carries passwords, so only the adapter code is logged
        LogUtil.logErrorWithTag("data", "ADAPTER=013003");
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        parseMoneyPwdResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "修改交易密码--013003网络连接异常: 修改交易密码失败");
                    }

                    public void parseMoneyPwdResponse(String response, int id) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            int state = Integer.parseInt(jsonObject.getString("STATE"));
                            // A STATE of 0 is the only case that shows the success toast; a
                            // non-zero STATE is only logged, while an unparsable reply shows the
                            // failure toast.
                            if (state == 0) {
                                // modify success
                                ToastUtils.showLong("修改成功");
                            }else{
                                LogUtil.logErrorWithTag("data", "修改交易密码--011032返回失败: 修改交易密码失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showLong("修改交易密码失败");
                        }
                    }
                });
    }



    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_bank_success_close:
                finishActivity();
                break;
            case R.id.open_bank_success_service:
                ToastUtils.showShort("客服");
                break;
            // Behaves the same as the close view.
            case R.id.open_success_money:
                finishActivity();
                break;
            case R.id.open_success_change:
                startActivity(new Intent(this,NanInformationActivity.class));
                finishActivity();
                break;

        }
    }

    @Override
    protected void onResume() {
        // Analytics resume/pause pair, as in OpenAccountForInfo.
        StatService.onResume(this);

        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);

        super.onPause();
    }
}
