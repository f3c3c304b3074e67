/*
 * Sends the final signing request: identity, bank card, phone, order number and SMS verification
 * code go as a JSON POST body. The ORDERNO field carries the value that SignCodeRequester passes
 * to showSuccess. The response is reduced to MessageListener.showSuccess or showError. Each call
 * stores its own listener on the instance before sending, and the callbacks read it back when the
 * response arrives.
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
 * 确定签约
 */

public class ContractSigner {
    /**
     * Overwritten at the start of every openAccount call; if the same object is reused before a
     * response arrives, the earlier call's result goes to the newer listener.
     */
    private MessageListener listener;

    public void openAccount(String idCard, String trueName, String bankName, String bankCode, String cardNum,
                            String cellPhone, String codeNum, String verifyCode, MessageListener listener) {
        this.listener = listener;
        UserBean user = RaltaFenApplication.getCurrentUser();
        // Without a logged-in user it returns before sending anything and calls neither listener
        // method.
        if (user == null) return;

        String str = "csrpme/zstopenaccount";
        // The key is AppUtil.sortedSha1Hash of the same route string used in the r parameter, so
        // the two must change together.
        String url = "https://api.trading.example/?r=csrpme/zstopenaccount&key=" + AppUtil.sortedSha1Hash(str) + "&access_token=" + user.getToken();
        // 日志中不输出 access_token
        LogUtil.logErrorWithTag("data", url.substring(0, url.indexOf("&access_token=")));
        // If a put fails, the trace is printed and the body is still sent with the fields set so
        // far.
        JSONObject o = new JSONObject();
        try {
            o.put("idcard", idCard);
            o.put("truename", trueName);
            o.put("bank", bankName);
            o.put("bankcode", bankCode);
            o.put("bankcardid", cardNum);
            o.put("mobile", cellPhone);
            o.put("ORDERNO", codeNum);
            o.put("verifycode", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(url).content(o.toString()).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleBody(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.logErrorWithTag("data", "浙商通确定签约:网络连接失败" + e.toString());
                // The listener is called without a null check, so openAccount must be given a
                // non-null listener.
                ContractSigner.this.listener.showError("网络连接失败");
            }

            public void handleBody(String response, int id) {
                handleResponse(response);
            }
        });
    }

    private void handleResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String errCode = jsonObject.getString("errcode");
            // Zero shows the fixed success text; any other code passes the server's errmsg to
            // showError, and a missing errmsg lands in the catch below.
            if (Integer.parseInt(errCode) == 0) {
                listener.showSuccess("签约成功");
            } else {
                String errMsg = jsonObject.getString("errmsg");
                listener.showError(errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.showError("数据解析异常");
        }
    }
}
