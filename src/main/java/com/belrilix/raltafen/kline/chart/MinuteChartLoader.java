/*
 * Fetches chart JSON by HTTP GET from the uri given to `setUri`, parses it into `modelClass` and
 * reports through ChartCallback. A null callback makes `load` do nothing. An empty or unset uri
 * fails at once without any request. Network errors and any exception thrown while parsing or
 * inside `onSuccess` are all routed to `onFailure`.
 */
package com.belrilix.raltafen.kline.chart;

import android.text.TextUtils;

import com.raltafen.util.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class MinuteChartLoader implements ChartRequest {
    private String uri;
    private Class<?> modelClass;

    public MinuteChartLoader(Class<?> modelClass) {
        this.modelClass = modelClass;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public void load(final ChartRequest.ChartCallback callback) {
        if (callback != null) {
            final String url = uri;
            if (TextUtils.isEmpty(url))
                callback.onFailure(new NullPointerException("ChartModel->uri is null!"));
            else {
                // The request carries a fixed tag, so OkHttpUtils can cancel all such requests
                // together by that tag.
                OkHttpUtils.get().url(url).tag("CharModel").build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An exception thrown by the caller's `onSuccess` is caught here too, so
                        // the same callback can get `onSuccess` and then `onFailure`.
                        try {
                            final ChartEntity value = JsonUtil.fromJson(response, modelClass);
                            callback.onSuccess(value);
                        } catch (Exception e) {
                            callback.onFailure(e);
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
