/*
 * Changes the fund password through adapter command 013003. changePassword checks the user and the
 * trade token, builds a GET URL with the URL-encoded token, trader id and both passwords, and
 * sends it asynchronously; parseResponse turns the reply into a call on the single registered
 * ChangeCallback. Set the callback before calling changePassword, because early failures are
 * reported at once.
 */
package com.belrilix.raltafen.trade.password;

import android.text.TextUtils;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.raltafen.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>描述:</b> 修改资金密码接口（013003）<br>
 * 需要已登录交易所（持有交易令牌）才能使用。<br>
 */
public class PasswordChanger {

    /**
     * Created on the first getInstance call and kept in a static field, so every caller shares one
     * instance and one callback.
     */
    private static PasswordChanger instance;

    /**
     * Read at the moment a result arrives, so a callback set after the request was sent still
     * receives that result, and setting a new one replaces the old one.
     */
    private ChangeCallback callback;

    /**
     * 设置回调
     */
    public void setCallback(ChangeCallback callback) {
        this.callback = callback;
    }

    /**
     * 是否修改密码成功回调
     */
    public interface ChangeCallback {
        void onResult(boolean success, String errorMsg);
    }

    // 单例模式
    private PasswordChanger() {
    }

    public static PasswordChanger getInstance() {
        if (instance == null) {
            instance = new PasswordChanger();
        }
        return instance;
    }

    /**
     * 修改资金密码
     *
     * @param oldPwd 原密码
     * @param newPwd 新密码
     */
    public void changePassword(String oldPwd, String newPwd) {
        // Both checks fail synchronously through the callback, before any network call is made.
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user == null) {
            notifyFailure("请登录");
            return;
        }
        if (TextUtils.isEmpty(user.getTradeToken())) {
            notifyFailure("请登录南交所");
            return;
        }
        /**
         * 中间后台地址
         */
        String base = AdapterConfig.adapterUrl;
        /**
         * 接口代码
         */
        String number = "ADAPTER=013003";
        /**
         * 登录返回的TOKEN
         */
        String token = "&TOKEN=" + encodeParam(user.getTradeToken());
        /**
         * 交易员代码
         */
        String traderId = "&TRADERID=" + encodeParam(user.getTradeId());
        /***
         * 旧密码
         */
        String custMoneyPwd = "&CUSTMONEYPWD=" + encodeParam(oldPwd);
        /***
         * 新密码
         */
        String newCustMoneyPwd = "&NCUSTMONEYPWD=" + encodeParam(newPwd);
        /**
         * 银行代码
         */
        String bankId = "&BANKID=424";
        // adapterUrl is joined directly to ADAPTER=013003, so it must already end where a query
        // parameter can start; BANKID is fixed at 424 and is not encoded.
        String url = base + number + token + traderId + custMoneyPwd + newCustMoneyPwd + bankId;
        // 日志中不输出令牌和密码
        LogUtil.logErrorWithTag("data", base + number + traderId + bankId);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.logErrorWithTag("data", "网络连接失败--013003: " + e.toString());
                notifyFailure("网络连接异常");
            }

            @Override
            public void onResponse(String response, int id) {
                parseResponse(response);
            }
        });
    }

    /**
     * 解析返回的json字符串
     */
    private void parseResponse(String response) {
        try {
            JSONObject root = new JSONObject(response);
            int state = Integer.parseInt(root.getString("STATE"));
            // STATE is parsed from text; 0 means success with an empty message, and any other
            // number passes the server's MSG to the callback.
            if (state == 0) {
                if (callback != null) {
                    callback.onResult(true, "");
                }
            } else {
                String msg = root.getString("MSG");
                LogUtil.logErrorWithTag("data", "修改资金密码失败 - - 013003: " + msg);
                notifyFailure(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing STATE or MSG key is reported with a generic failure
            // text.
            notifyFailure("异常");
        }
    }

    /**
     * 回调通知失败的方法
     */
    private void notifyFailure(String msg) {
        // With no callback set, failures are dropped silently.
        if (callback != null) {
            callback.onResult(false, msg);
        }
    }

    /**
     * Encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c"; a null value is sent as the text
     * null. UTF-8 is always supported, so the catch only rewraps the checked exception.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
