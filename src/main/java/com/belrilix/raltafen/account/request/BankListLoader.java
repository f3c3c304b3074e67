/*
 * Downloads the bank list and caches the raw reply text in shared preferences under BANK_NAME, so
 * callers read the cache instead of receiving data. Only network failures reach the listener, as a
 * message string.
 */
package com.belrilix.raltafen.account.request;

import com.raltafen.util.LogUtil;
import com.raltafen.util.SharedPrefsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BankListLoader {
    private static BankListLoader instance;
    /**
     * Told only about failures; a successful download sends it nothing.
     */
    private BankListListener listener;

    public interface BankListListener {
        void onBankList(String message);
    }

    public static BankListLoader getInstance() {
        if (instance == null) {
            instance = new BankListLoader();
        }
        return instance;
    }

    private BankListLoader() {
    }

    /**
     * Each call issues a new GET with no parameters; the user's login state does not affect it.
     */
    public void loadBankList() {
        String url = "http://api.trading.example/?r=app/ybankinfo";
        LogUtil.logErrorWithTag("data", url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
               LogUtil.logErrorWithTag("data", "获取银行列表:网络连接失败" + e.toString());
                notifyFailure("网络连接失败");
            }

            @Override
            public void onResponse(String response, int id) {
                handleBankListResponse(response, id);
            }

            public void handleBankListResponse(String response, int id) {
                // The body is stored as received without any parsing, so a server error body is
                // cached in the same way as a real list.
                cacheBankList(response);
            }
        });
    }

    private void cacheBankList(String result) {

        // Overwrites whatever list a previous call cached.
        SharedPrefsUtils.putValue(SharedPrefsUtils.BANK_NAME, result);
    }

    private void notifyFailure(String message) {
        if (listener != null) {
            listener.onBankList(message);
        }
    }
}
