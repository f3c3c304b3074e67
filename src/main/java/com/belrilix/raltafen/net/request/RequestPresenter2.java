package com.belrilix.raltafen.net.request;

import com.raltafen.util.LogUtil;

public class RequestPresenter2 extends RequestPresenter<RequestListener> implements RequestExecutor.ResponseCallback {

    private RequestListener cl;

    public RequestPresenter2(RequestListener cl) {
        super(cl);
    }

    @Override
    public HttpRequester createRequester() {
        return new HttpRequester();
    }

    @Override
    public void execute() {
        cl = getView();
        if (cl == null) {
            throw new NullPointerException("IRequestView is null!");
        }

        requestData();
    }

    public void requestData() {
        // 1: loading
        cl.setViewState(1);
        RequestData info = cl.getRequestInfo();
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
        cl.setViewState(2);
        cl.onError(e);
    }

    @Override
    public void onSuccess(String s) {
        // 4: normal
        cl.setViewState(4);
        cl.onRetry();
        cl.onSuccess(s);
    }
}
