/*
 * Asks the server to reset a password of the kind named by type, proving the request with a
 * verification code. resetPassword sends key, access_token and action both in the query string and
 * in the JSON body, along with the code. handleResponse maps errcode 0 to success and 14030 to a
 * fixed verification-code message. Any other code passes on the server's errmsg. Results reach the
 * one listener held by the shared instance.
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
 * 重置交易账号密码
 */

public class PasswordResetManager {
    /**
     * Created on first use by getInstance and then shared.
     */
    private static PasswordResetManager instance;
    /**
     * Read when the response arrives; while null, results are dropped.
     */
    private PasswordResetListener listener;

    private PasswordResetManager() {
    }

    public static PasswordResetManager getInstance() {
        if (instance == null) {
            instance = new PasswordResetManager();
        }
        return instance;
    }

    /**
     * type goes unchanged into both the action query parameter and the body; with no current user
     * nothing is sent and no callback runs.
     */
    public void resetPassword(String type, String code) {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user != null) {
            // Computed once so the key in the URL and the key in the body are always the same
            // value.
            String key = AppUtil.sortedSha1Hash("csrpme/resetpwd");
            String access_token = user.getToken();
            String url = "https://api.trading.example/?r=csrpme/resetpwd&key=" + key + "&access_token=" + access_token + "&action=" + type;
            JSONObject o = new JSONObject();
            try {
                o.put("key", key);
                o.put("access_token", access_token);
                o.put("action", type);
                o.put("code", code);
            } catch (JSONException e) {
                // A failed put prints its trace and the body is still sent with the fields set so
                // far.
                e.printStackTrace();
            }

            OkHttpUtils.postString()
                    .url(url)
                    .content(o.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleBody(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.logErrorWithTag("data", "重置交易或资金密码:网络连接失败" + e.toString());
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
            int errcode = jsonObject.getInt("errcode");
            switch (errcode) {
                case 0:
                    if (listener != null) {
                        listener.onResult(true, "");
                    }
                    break;
                case 14030:
                    notifyFailure("验证码不正确");
                    break;
                default:
                    // If errmsg is absent, getString throws and the catch below reports a failure
                    // with an empty message.
                    String errmsg = jsonObject.getString("errmsg");
                    notifyFailure(errmsg);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures carry an empty message, so the listener has no text to show for them.
            notifyFailure("");
        }
    }

    public void setListener(PasswordResetListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by the network-error, known-code and parse-failure paths.
     */
    private void notifyFailure(String errmsg) {
        if (listener != null) {
            listener.onResult(false, errmsg);
        }
    }

    /**
     * msg is empty on success.
     */
    public interface PasswordResetListener {
        void onResult(boolean success, String msg);
    }
}
