/*
 * Submits a trade password and a fund password, each with its confirmation, to the server in one
 * JSON POST. setPasswords builds the request from the current user's token. handleResponse maps
 * errcode 0 to success and passes on the server's errmsg for anything else. Results go to the one
 * listener held by the shared instance. The client never compares a password with its
 * confirmation; all four strings are sent as given for the server to check.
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
 * 设置交易密码
 */

public class TradePasswordSetter {
    /**
     * Created on first use by getInstance and then shared.
     */
    private static TradePasswordSetter instance;
    /**
     * Read at response time; while null, results are dropped.
     */
    private TradePasswordListener listener;

    private TradePasswordSetter() {
    }

    public static TradePasswordSetter getInstance() {
        if (instance == null) {
            instance = new TradePasswordSetter();
        }
        return instance;
    }

    /**
     * With no current user nothing is sent and the listener is never called.
     */
    public void setPasswords(String tradePassword, String tradePasswordConfirm, String fundPassword, String fundPasswordConfirm) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user != null) {
            String str = "csrpme/opensetpwd";
            // The key is AppUtil.sortedSha1Hash of the same route string used in the r parameter.
            String url = "https://api.trading.example/?r=csrpme/opensetpwd&key=" + AppUtil.sortedSha1Hash(str) + "&access_token=" + user.getToken();

            JSONObject o = new JSONObject();
            try {
                o.put("tradepwd", tradePassword);
                o.put("tradepwd2", tradePasswordConfirm);
                o.put("fundpwd", fundPassword);
                o.put("fundpwd2", fundPasswordConfirm);
            } catch (JSONException e) {
                // A failed put prints its trace and the body is still sent with the fields set so
                // far.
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
                            LogUtil.logErrorWithTag("data", "南交所开户预签约第二步确定签约:网络连接失败" + e.toString());
                            notifyFailure("网络连接失败");
                        }

                        public void handleBody(String response, int id) {
                            handleResponse(response);
                        }
                    });
        }
    }

    private void handleResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String errCode = jsonObject.getString("errcode");
            // errcode is read as a string and then parsed, so only a value that reads as 0 counts
            // as success.
            if (Integer.parseInt(errCode) == 0) {
                if (listener != null) {
                    listener.onResult(true, "");
                }
            } else {
                // A nonzero code without errmsg throws here and ends in the generic failure below.
                String errMsg = jsonObject.getString("errmsg");
                notifyFailure(errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("异常");
        }
    }

    public void setListener(TradePasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by the network-error, server-error and parse-failure paths; success is sent directly
     * with an empty message.
     */
    private void notifyFailure(String errmsg) {
        if (listener != null) {
            listener.onResult(false, errmsg);
        }
    }

    /**
     * msg is empty on success.
     */
    public interface TradePasswordListener {
        void onResult(boolean success, String msg);
    }
}
