/*
 * Stand-in for com.zhy.http.okhttp.builder.GetBuilder (okhttputils): builds a plain GET.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    public GetBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    @Override
    public RequestCall build() {
        // Unlike the library's GetBuilder, no params are appended to the url.
        Request.Builder builder = new Request.Builder().url(url).tag(tag).get();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return new RequestCall(builder.build());
    }
}
