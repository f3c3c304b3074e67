/*
 * Sends a withdrawal of the given amount, authorized by the fund password and the user's trade
 * token. withdraw saves the password in a field, posts the request and hands the response to
 * handleResponse. On success, handleResponse copies that saved password to the trade user. The
 * saved field is the only state linking request and response, and results reach the one listener
 * on the shared instance.
 */
package com.belrilix.raltafen.account.request;

import com.raltafen.util.AppUtil;
import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出金
 */

public class WithdrawManager {
    /**
     * Created on first use by getInstance and then shared, together with the saved password.
     */
    private static WithdrawManager instance;
    /**
     * Read at response time; while null, results are dropped.
     */
    private WithdrawListener listener;

    private WithdrawManager() {
    }

    public static WithdrawManager getInstance() {
        if (instance == null) {
            instance = new WithdrawManager();
        }
        return instance;
    }

    // 资金密码
    private String tradePassword;
    // 出金
    public void withdraw(String tradePwd, String price) {
        // Saved before sending so handleResponse can store it later; a second withdraw before the
        // first response overwrites it.
        tradePassword = tradePwd;
        UserBean user = RaltaFenApplication.getCurrentUser();
        // With no current user nothing is sent and no callback runs.
        if (user != null) {
            String str = "csrpme/capitalout";
            // The key is AppUtil.sortedSha1Hash of the same route string used in the r parameter.
            String url = "https://api.trading.example/?r=csrpme/capitalout&key=" + AppUtil.sortedSha1Hash(str) + "&access_token=" + user.getToken();

            JSONObject o = new JSONObject();
            try {
                // The body carries the trade token, which is separate from the access_token in the
                // URL.
                o.put("token", user.getTradeToken());
                o.put("custmoneypwd", tradePwd);
                // The amount goes out exactly as the caller's string, with no parsing or
                // formatting.
                o.put("changemoney", price);
            } catch (JSONException e) {
                // A failed put prints its trace and the request is still sent with the fields set
                // so far.
                e.printStackTrace();
            }

            OkHttpUtils.postString().url(url)
                    .content(o.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleBody(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.logErrorWithTag("data", "出金: 网络连接失败" + e.toString());
                            notifyFailure("网络连接失败");
                        }

                        public void handleBody(String response, int id) {
                            handleResponse(response);
                        }
                    });
        }
    }

    /**
     * errcode 0 stores the password on the trade user and reports success with an empty message.
     * Any other code passes the server's errmsg on. A body that is not JSON or has no errcode is
     * printed and reported to the listener as a failure.
     */
    private void handleResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.getInt("errcode");
            if (errcode == 0) {
                RaltaFenApplication.getTradeUser().moneyPwd = tradePassword;
                if (listener != null) {
                    listener.onResult(true, "");
                }
            } else {
                String errmsg = jsonObject.getString("errmsg");
                notifyFailure(errmsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("数据解析失败");
        }
    }

    public void setListener(WithdrawListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by the network-error, server-error and parse-failure paths.
     */
    private void notifyFailure(String errmsg) {
        if (listener != null) {
            listener.onResult(false, errmsg);
        }
    }

    /**
     * msg is empty on success and otherwise holds either the server's errmsg or a fixed local
     * message.
     */
    public interface WithdrawListener {
        void onResult(boolean success, String msg);
    }
}
