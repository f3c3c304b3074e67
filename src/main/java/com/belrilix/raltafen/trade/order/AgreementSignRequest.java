/*
 * Sends the adapter 011029 request for the current user and reports the outcome to one optional
 * listener. signAgreement reads the user from RaltaFenApplication, builds a GET URL from the trade
 * token and trader id, logs it with the token masked and sends it asynchronously. Both the network
 * error path and parseResponse end in a Callback2.onResult call. Instances are made with new, so
 * each caller owns its own listener. Call setListener before signAgreement, because the result
 * goes to whatever listener is set when the response arrives.
 */
package com.belrilix.raltafen.trade.order;

import android.text.TextUtils;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.raltafen.util.LogUtil;
import com.raltafen.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户签订协议
 */
public class AgreementSignRequest {

    /**
     * With no current user this returns silently. In that case and in the empty-token case the
     * listener is never called, so callers must not wait on it.
     */
    public void signAgreement() {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) {
            return;
        }

        String tradeToken = user.getTradeToken();
        // TextUtils.isEmpty treats both null and "" as missing, so a user without a trade token
        // gets a toast and no request is sent.
        if(TextUtils.isEmpty(tradeToken)){
            ToastUtils.showLong("南交所账号还没登录");
            return;
        }

        // 交易令牌
        String token = "&TOKEN=" + user.getTradeToken();
        // 交易员ID
        String traderId = "&TRADERID=" + user.getTradeId();
        // 请求Url
        String url = AdapterConfig.adapterUrl + "ADAPTER=011029"
                + token + traderId;
        // 日志中不输出令牌
        LogUtil.logErrorWithTag("data", url.replace(token, "&TOKEN=***"));

        OkHttpUtils//
                .get()//
                .url(url)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "网络连接失败--011029: " + e.toString());
                        notifyFailure("网络连接异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response);
                    }
                });
    }

    /**
     * Success means STATE parses to the integer 0, so "0" and "00" both succeed. Any other number
     * sends the server's MSG text to the listener. Malformed JSON, or a missing STATE or MSG key,
     * ends in the JSONException branch with a fixed message.
     */
    private void parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int result = Integer.parseInt(json.getString("STATE"));
            if (result == 0) {
                LogUtil.logErrorWithTag("data", "协议签订成功 - - 011029: ");
                if (listener != null) {
                    listener.onResult(true, "");
                }
            } else {
                String message = json.getString("MSG");
                LogUtil.logErrorWithTag("data", "协议签订失败 - - 011029: " + message);
                notifyFailure(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("异常");
        }
    }

    /**
     * The network error path and every parse failure both use this, so all failures arrive as
     * onResult(false, msg). A null listener drops them.
     */
    private void notifyFailure(String msg) {
        if (this.listener != null) {
            this.listener.onResult(false, msg);
        }
    }

    private Callback2 listener;      // 结果监听

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }


    public interface Callback2 {
        void onResult(boolean success, String msg);
    }
}
