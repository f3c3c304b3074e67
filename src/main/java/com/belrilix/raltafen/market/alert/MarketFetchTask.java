/*
 * A timer task that issues one GET request for quotes on each run and hands the response to a
 * single listener. Every request is tagged, so cancel can abort in-flight calls before stopping
 * the task. A null or empty body is reported through onFailure instead of onSuccess.
 */
package com.belrilix.raltafen.market.alert;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.TimerTask;

import okhttp3.Call;

public class MarketFetchTask extends TimerTask {

    private final boolean enabled = false;
    private MarketFetchListener listener;

    @Override
    public void run() {
        // The class lock serializes fetchMarket calls across all instances, not just this one.
        synchronized (MarketFetchTask.class) {
            fetchMarket();
        }

    }

    public void fetchMarket() {
        // The tag lets cancel find this request later; results arrive through the callback below,
        // not as a return value.
        OkHttpUtils
                .get()
                .url("http://quotes.example/")
                .tag("okhttp_timer")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (listener != null) listener.onFailure(e);
                    }

                    public void parseResponse(String returnValue, int id) {
                        // Callbacks that arrive before setListener has been called are dropped
                        // silently.
                        if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                            if (listener != null) listener.onSuccess(returnValue);
                        } else {
                            if (listener != null)
                                listener.onFailure(new NullPointerException("返回值为空"));
                        }
                    }
                });
    }

    @Override
    public boolean cancel() {
        // cancelTag aborts every request carrying this tag, including those from other instances.
        OkHttpUtils.getInstance().cancelTag("okhttp_timer");
        return super.cancel();
    }

    public void setListener(MarketFetchListener lis) {
        this.listener = lis;
    }

    public interface MarketFetchListener {
        void onFailure(Exception e);

        void onSuccess(String returnValue);
    }

}
