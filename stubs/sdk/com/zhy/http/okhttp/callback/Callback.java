/*
 * Stand-in for com.zhy.http.okhttp.callback.Callback (okhttputils): turns a response body into a
 * T off the main thread, then hears onResponse or onError (and inProgress while a body is read)
 * on the main looper.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * Called off the main thread for a 2xx response; what it returns goes to onResponse.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * Progress of reading the body: progress from 0 to 1 of total bytes.
     */
    public void inProgress(float progress, long total, int id) {
    }
}
