/*
 * Requests SMS verification codes from the app server and keeps a 60-second resend cooldown in
 * default SharedPreferences. requestSmsCode reports its outcome only through the single
 * SmsCallback set by setCallback, so the callback must be set before the request; a later
 * setCallback receives any response still pending. recordSmsTime stores the send time under
 * smsTime and getRemainingSeconds reads it back; requestSmsCode calls neither, so callers record
 * the time themselves.
 */
package com.belrilix.raltafen.account.request;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belrilix.raltafen.RaltaFenApplication;
import com.raltafen.util.AppUtil;
import com.raltafen.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeManager {
    private static SmsCodeManager instance;

    private SmsCodeManager() {
    }

    /**
     * Lazy singleton, so the callback field is shared by every caller of getInstance.
     */
    public static SmsCodeManager getInstance() {
        if (instance == null) {
            instance = new SmsCodeManager();
        }
        return instance;
    }

    private SmsCallback callback;

    public void requestSmsCode(String type, String phone) {
        String method = "sms/getcode";
        String otherParas = "&mobile=" + phone + "&vtype=" + type;

        StringBuilder url = new StringBuilder();
        // The key is derived from the method string alone via AppUtil.sortedSha1Hash; mobile and
        // vtype follow as plain query parameters.
        url.append("http://api.appserver.example/").append("?r=")
                .append(method).append("&key=")
                .append(AppUtil.sortedSha1Hash(method))
                .append(otherParas);

        OkHttpUtils.get()
                .url(url.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logErrorWithTag("data", "融资记录:网络连接失败" + e.toString());
                        notifyFailure("网络连接失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject js = new JSONObject(response);
                            int result = js.getInt("errcode");
                            // errcode 0 passes the server's code field as the message; any other
                            // errcode, a network error or a parse failure reaches the callback as
                            // false plus a text.
                            if (result == 0) {
                                if (callback != null) {
                                    // If the code field is missing, getString throws and the catch
                                    // below reports failure instead.
                                    callback.onResult(true, js.getString("code"));
                                }
                            } else {
                                notifyFailure("发送短信验证码失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyFailure("发送短信验证码失败");
                        }
                    }
                });
    }

    public void setCallback(SmsCallback callback) {
        this.callback = callback;
    }

    public interface SmsCallback {
        void onResult(boolean b, String msg);
    }

    private void notifyFailure(String msg) {
        if (callback != null) {
            callback.onResult(false, msg);
        }
    }

    /**
     * 获取距离上一次获取短信验证码的剩余时间（单位秒）
     *
     * @return int
     */
    public static int getRemainingSeconds() {
        int seconds = 0;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RaltaFenApplication.getApplication());
        long startTime = preferences.getLong("smsTime", 0L);
        if (startTime != 0L) {
            long endTime = System.currentTimeMillis();
            long timeDiff = endTime - startTime;
            // Only within 60 s of the recorded send: e.g. 15,400 ms elapsed gives 60 - 15 = 45
            // seconds; at 60,000 ms or more, or with no stored time (0), the result stays 0.
            if (timeDiff - 60000L <= 0) {
                seconds = (int) (60 - timeDiff / 1000);
            }
        }
        return seconds;
    }

    public static void recordSmsTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RaltaFenApplication.getApplication());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("smsTime", System.currentTimeMillis());
        // commit writes synchronously, so the timestamp is stored before this method returns.
        editor.commit();
    }
}
