/*
 * Runs a deposit in two steps with SMS confirmation. requestSmsCode sends the amount to the
 * zstdosms route, and on success it hands the server's ORDERNO to showSuccess. The caller then
 * passes that order number, the SMS code, the amount and the money password to submitTransfer,
 * which posts them with the trade token to the zstcapitalin route. Each call stores its
 * MessageListener in a field that the response handlers read, so a later call redirects the
 * replies of an earlier pending call. Neither method does anything when no user is logged in.
 */
package com.belrilix.raltafen.account.request;

import android.text.TextUtils;

import com.raltafen.util.AppUtil;
import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.account.MessageListener;
import com.belrilix.raltafen.bean.UserBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ZstTransferClient {
    /**
     * Set by each public call and read when the reply arrives; the most recent caller receives all
     * pending results.
     */
    private MessageListener listener;
    /**
     * Step one: asks the server to send an SMS code for the given amount.
     */
    public void requestSmsCode(String money, MessageListener listener) {
        this.listener = listener;
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user != null) {
            // The amount is appended to the query as given, without encoding.
            final String url = "http://api.trading.example/?r=csrpme/zstdosms&key="
                    + AppUtil.sortedSha1Hash("csrpme/zstdosms")
                    + "&access_token=" + user.getToken()
                    + "&changemoney=" + money;
            // 日志中不输出access_token
            LogUtil.logErrorWithTag("bigleg", url.substring(0, url.indexOf("&access_token=")));
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.logErrorWithTag("data", "浙商通入金短信: 网络连接失败" + e.toString());
                    // The handlers go through the field rather than the parameter, so they follow
                    // any listener swapped in later.
                    ZstTransferClient.this.listener.showError("网络连接失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }

                public void handleResponse(String response, int id) {
                    LogUtil.logErrorWithTag("bigleg", response);
                    handleSmsResponse(response);
                }
            });
        }
    }

    /**
     * showSuccess receives the order number itself, not a display message, and the caller must
     * keep it for submitTransfer.
     */
    private void handleSmsResponse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.getInt("errcode");
            if (code == 0) {
                // A reply with errcode 0 but no ORDERNO is reported as a parse error.
                String orderNo = obj.getString("ORDERNO");
                listener.showSuccess(orderNo);
            } else {
                listener.showError(obj.getString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.showError("数据解析出错");
        }
    }

    /**
     * Step two: orderNo must be the value returned by requestSmsCode, and identifyCode is the SMS
     * code the user received.
     */
    public void submitTransfer(String trasferPrice, String moneyPassWord, String orderNo, String identifyCode, MessageListener listener) {
        this.listener = listener;
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user != null) {
            // Without a trade token the user is asked to log in again and no request is sent.
            if (TextUtils.isEmpty(user.getTradeToken())) {
                listener.showError("数据有误,请重新登录");
                return;
            }
            // The access token goes in the query, and the trade token and transfer data go in the
            // JSON body.
            final String url = "http://api.trading.example/?r=csrpme/zstcapitalin&key="
                    + AppUtil.sortedSha1Hash("csrpme/zstcapitalin")
                    + "&access_token=" + user.getToken();
            // 日志中不输出access_token
            LogUtil.logErrorWithTag("bigleg", url.substring(0, url.indexOf("&access_token=")));
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("token", user.getTradeToken());
                jsonBody.put("changemoney", trasferPrice);
                jsonBody.put("custmoneypwd", moneyPassWord);
                // ORDERNO and ORDERCODE pair this submission with the SMS request from step one.
                jsonBody.put("ORDERNO", orderNo);
                jsonBody.put("ORDERCODE", identifyCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OkHttpUtils.postString().url(url).content(jsonBody.toString()).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.logErrorWithTag("data", "浙商通入金短信: 网络连接失败" + e.toString());
                    ZstTransferClient.this.listener.showError("网络连接失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }

                public void handleResponse(String response, int id) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // errcode is read as an int; a body that is not JSON goes to the
                        // parse-error message.
                        int errcode = jobj.getInt("errcode");
                        if (errcode == 0) {
                            // On success the listener receives a fixed success text rather than
                            // any server data.
                            ZstTransferClient.this.listener.showSuccess("转账成功");
                        } else {
                            ZstTransferClient.this.listener.showError(jobj.getString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ZstTransferClient.this.listener.showError("数据解析出错");
                    }
                }
            });
        }
    }


}
