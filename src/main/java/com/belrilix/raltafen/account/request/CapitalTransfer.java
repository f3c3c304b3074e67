/*
 * Posts a deposit request for the current user, carrying the trade token, the money password and
 * the amount, and reports the result through TransferCallback. The password is kept on the
 * singleton until the reply arrives, so that a success can copy it onto the trade user.
 * setListener has to be called before transferIn for results to be seen. When no user is logged
 * in, transferIn returns without a request and without a callback.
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

public class CapitalTransfer {
    private static CapitalTransfer instance;
    private TransferCallback listener;
    /**
     * Password from the pending transfer; a second transferIn before the first reply overwrites
     * it.
     */
    private String moneyPassword;

    public interface TransferCallback {
        void onResult(boolean success, String message);
    }

    public static CapitalTransfer getInstance() {
        if (instance == null) {
            instance = new CapitalTransfer();
        }
        return instance;
    }

    private CapitalTransfer() {
    }

    /**
     * The amount is sent as the given string; this method does not validate it.
     */
    public void transferIn(String moneyPassword, String transferCount) {
        this.moneyPassword = moneyPassword;

        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user != null) {
            // The key is AppUtil's sortedSha1Hash of the route name, and the access token travels
            // in the query while the trade token travels in the body.
            final String url = "http://api.trading.example/?r=csrpme/capitalin&key="
                    + AppUtil.sortedSha1Hash("csrpme/capitalin")
                    + "&access_token=" + user.getToken();
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("token", user.getTradeToken());
                jsonBody.put("custmoneypwd", moneyPassword);
                jsonBody.put("changemoney", transferCount);
            } catch (JSONException e) {
                // On a JSONException the request still goes out with whatever fields were put.
                e.printStackTrace();
            }
            OkHttpUtils.postString().url(url).content(jsonBody.toString()).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.logErrorWithTag("data", "入金: 网络连接失败" + e.toString());
                    notifyFailure("网络连接失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }

                public void handleResponse(String response, int id) {
                    handleTransferResult(response);
                }
            });
        }
    }

    private void handleTransferResult(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Unlike UserManager, errcode is read here directly as an int.
            int code = obj.getInt("errcode");
            if (code == 0) {
                // The password is kept on the trade user only after the server accepts the
                // transfer.
                RaltaFenApplication.getTradeUser().moneyPwd = moneyPassword;
                if (listener != null) {
                    listener.onResult(true, "");
                }
            } else {
                // The server's errmsg is passed through unchanged as the failure message.
                notifyFailure(obj.getString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body or a missing errcode or errmsg reports the parse-failure message.
            notifyFailure("数据解析失败");
        }
    }

    public void setListener(TransferCallback listener) {
        this.listener = listener;
    }

    private void notifyFailure(String message) {
        if (listener != null) {
            listener.onResult(false, message);
        }
    }
}
