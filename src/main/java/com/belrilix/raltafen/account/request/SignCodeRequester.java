/*
 * Requests the SMS code that starts the signing process. It posts identity, bank and phone details
 * and returns the server's ORDERNO through MessageListener.showSuccess. That value is what
 * ContractSigner.openAccount later sends as codeNum together with the verification code. The
 * response is parsed inline in the anonymous callback rather than in a separate method. Each call
 * stores its listener on the instance for the callbacks to read.
 */
package com.belrilix.raltafen.account.request;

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

/**
 * 预签约 发送短信
 */

public class SignCodeRequester {
    /**
     * Replaced on every requestSignCode call, so reusing one object before a response arrives
     * sends the earlier result to the newer listener.
     */
    private MessageListener listener;

    public void requestSignCode(String idCard, String trueName, String bankName, String bankCode, String cardNum, String cellPhone, MessageListener listener) {
        this.listener = listener;
        UserBean user = RaltaFenApplication.getCurrentUser();
        // With no current user nothing is sent and neither listener method runs.
        if (user != null) {
            String str = "csrpme/zstgetsigncode";
            // The key is AppUtil.sortedSha1Hash of the same route string used in the r parameter.
            String url = "https://api.trading.example/?r=csrpme/zstgetsigncode&key=" + AppUtil.sortedSha1Hash(str) + "&access_token=" + user.getToken();

            // These six fields are the ones ContractSigner sends, without ORDERNO and verifycode,
            // which only exist after this step.
            JSONObject o = new JSONObject();
            try {
                o.put("idcard", idCard);
                o.put("truename", trueName);
                o.put("bank", bankName);
                o.put("bankcode", bankCode);
                o.put("bankcardid", cardNum);
                o.put("mobile", cellPhone);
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
                            LogUtil.logErrorWithTag("data", "浙商通预签约短信:网络连接失败" + e.toString());
                            // Called without a null check, so requestSignCode needs a non-null
                            // listener.
                            SignCodeRequester.this.listener.showError("网络连接失败");
                        }

                        public void handleBody(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int errcode = jsonObject.getInt("errcode");
                                if (errcode == 0) {
                                    // On success the payload is the order number, not a message;
                                    // if ORDERNO is missing, the JSONException reports a parse
                                    // failure instead.
                                    String orderNo = jsonObject.getString("ORDERNO");
                                    SignCodeRequester.this.listener.showSuccess(orderNo);
                                } else {
                                    // A nonzero code without errmsg also ends in the parse-failure
                                    // branch.
                                    String errmsg = jsonObject.getString("errmsg");
                                    SignCodeRequester.this.listener.showError(errmsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SignCodeRequester.this.listener.showError("解析数据失败");
                            }
                        }
                    });
        }
    }
}
