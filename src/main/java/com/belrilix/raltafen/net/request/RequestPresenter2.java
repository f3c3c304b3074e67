/*
 * Runs one request for a RequestListener view through an HttpRequester. execute fetches the view,
 * and requestData marks it as loading, reads its RequestData and hands it to the requester with
 * this presenter as callback. The requester answers through onSuccess or onError. Each sets the
 * view's state first and then passes on the response or exception.
 */
package com.belrilix.raltafen.net.request;

import com.raltafen.util.LogUtil;

public class RequestPresenter2 extends RequestPresenter<RequestListener> implements RequestExecutor.ResponseCallback {

    private RequestListener listener;

    public RequestPresenter2(RequestListener listener) {
        super(listener);
    }

    @Override
    public HttpRequester createRequester() {
        return new HttpRequester();
    }

    @Override
    public void execute() {
        // The view is captured into the field on each execute. The callbacks below use that field,
        // so execute must run before any callback arrives.
        listener = getView();
        if (listener == null) {
            throw new NullPointerException("IRequestView is null!");
        }

        requestData();
    }

    public void requestData() {
        // 1: loading
        listener.setViewState(1);
        // The request info is read on every call, so URL changes made by a presenter since the
        // last request take effect.
        RequestData info = listener.getRequestInfo();
        if (info == null) {
            throw new NullPointerException("RequestData is null!");
        }
        requester.execute(info, this);
    }

    @Override
    public void cancel() {
        requester.cancel();
    }

    @Override
    public void onError(Exception e) {
        LogUtil.logError(e.toString());
        // 2: error
        listener.setViewState(2);
        listener.onError(e);
    }

    @Override
    public void onSuccess(String s) {
        // 4: normal
        listener.setViewState(4);
        // onRetry is called before the response is delivered to onSuccess.
        listener.onRetry();
        listener.onSuccess(s);
    }
}
