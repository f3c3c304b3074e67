/*
 * Changes the trading password for the current user through adapter 011032 and reports the result
 * to one listener. changePassword requires a current user and a non-empty trade token. It then
 * URL-encodes the old and new passwords with encodeParam and sends a GET asynchronously. The reply
 * goes through parseResponse, and all failures go through notifyFailure. getInstance returns one
 * lazily created instance, so its listener is shared and replaced by each setListener call.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeRequest {

    private static PasswordChangeRequest instance;

    private PasswordChangeRequest() {
    }

    public static PasswordChangeRequest getInstance() {
        if (instance == null) {
            instance = new PasswordChangeRequest();
        }
        return instance;
    }

    /**
     * A missing user returns silently, while a missing token shows a toast. In both cases no
     * request is sent and the listener is not called. In the URL, tranNo carries the TOKEN segment
     * and serialNo carries the TRADERID segment.
     */
    public void changePassword(String oldPsw, String newPsw) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) {
            return;
        }

        String tradeToken = user.getTradeToken();
        if(TextUtils.isEmpty(tradeToken)){
            ToastUtils.showLong("南交所账号还没登录");
            return;
        }

        // 交易令牌
        final String tranNo = "&TOKEN=" + user.getTradeToken();
        // 交易员ID
        String serialNo = "&TRADERID=" + user.getTradeId();

        // 旧密码
        String passwordOld = "&OLDPWD=" + encodeParam(oldPsw);
        // 新密码
        String passwordNew = "&NEWPWD=" + encodeParam(newPsw);
        // IP地址
        String ipAddress = "&IPADDRESS=" + user.getIpAddress();
        // 请求Url，含密码，不写入日志
        String url = AdapterConfig.adapterUrl + "ADAPTER=011032"
                + tranNo + serialNo + passwordOld + passwordNew
                + ipAddress;
        OkHttpUtils//
                .get()//
                .url(url)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "网络连接失败--011032: " + e.toString());
                        notifyFailure("网络连接异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response);
                    }
                });
    }


    /**
     * Encodes with form-URL rules so characters such as & or = cannot split the query; for
     * example, "a b&c" becomes "a+b%26c". String.valueOf turns null into the text "null" before
     * encoding. Every Java platform must support UTF-8, so the IllegalStateException wrap exists
     * only to satisfy the checked exception.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A zero STATE is success. Otherwise MSG is logged and forwarded, and JSON errors give
            // a fixed message.
            int result = Integer.parseInt(json.getString("STATE"));
            if (result == 0) {
                if (listener != null) {
                    listener.onResult(true, "");
                }
            } else {
                String message = json.getString("MSG");
                LogUtil.logErrorWithTag("data", "修改交易密码失败 - - 011032: " + message);
                notifyFailure(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("异常");
        }
    }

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
