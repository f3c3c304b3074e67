/*
 * Runs one GET or POST described by a RequestData through OkHttpUtils and reports either the
 * string body or an error to a ResponseCallback. execute validates the data, stores it and the
 * callback in fields, and dispatches to executeGet or executePost, whose callbacks read those
 * fields only when the response arrives, so responses go to whichever callback was stored last.
 * Every request carries the tag RALTAFEN_REQUEST, so cancel stops all such requests at once,
 * including those started by other instances.
 */
package com.belrilix.raltafen.net.request;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class HttpRequester implements RequestExecutor {
    private RequestData requestInfo;
    private RequestExecutor.ResponseCallback requestCallback;

    private void executeGet() {
        try {
            OkHttpUtils.get()
                    .url(requestInfo.getUrl())
                    .tag("RALTAFEN_REQUEST")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            // An empty body becomes an error, so onSuccess only ever receives
                            // non-empty text.
                            if (TextUtils.isEmpty(response)) {
                                requestCallback.onError(new NullPointerException("返回数据为空!"));
                            } else {
                                requestCallback.onSuccess(response);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            requestCallback.onError(e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            requestCallback.onError(e);
        }
    }

    private void executePost() {
        try {
            OkHttpUtils.postString()
                    .url(requestInfo.getUrl())
                    .content(requestInfo.getBaseUrl())
                    .tag("RALTAFEN_REQUEST")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            if (TextUtils.isEmpty(response)) {
                                requestCallback.onError(new NullPointerException("返回数据为空!"));
                            } else {
                                requestCallback.onSuccess(response);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            requestCallback.onError(e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            requestCallback.onError(e);
        }
    }

    public void execute(RequestData data, ResponseCallback callback) {
        // With null data or a null callback nothing happens and no callback fires.
        if (data != null && callback != null) {
            requestInfo = data;
            requestCallback = callback;

            if (TextUtils.isEmpty(data.getMethod())) {
                callback.onError(new NullPointerException("请求方法为空!"));
            } else if (TextUtils.isEmpty(data.getUrl())) {
                callback.onError(new NullPointerException("请求链接为空!"));
            } else if (data.getMethod().equals("GET")) {
                executeGet();
            } else {
                if (TextUtils.isEmpty(data.getBaseUrl())) {
                    callback.onError(new NullPointerException("POST内容为空!"));
                } else {
                    executePost();
                }
            }
        }
    }

    public void cancel() {
        OkHttpUtils.getInstance().cancelTag("RALTAFEN_REQUEST");
    }
}
