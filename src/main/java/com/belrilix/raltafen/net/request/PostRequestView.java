package com.belrilix.raltafen.net.request;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrilix.raltafen.request.callback.ResultCallback;

public abstract class PostRequestView extends BaseRequestView implements RequestListener {
    protected ViewGroup container;
    protected ResultCallback<Object> resultCallback;

    public PostRequestView(Context context) {
        super(context);
        onInit();
    }

    public PostRequestView(Context context, ViewGroup addContainer) {
        super(context);
        this.container = addContainer;
        onInit();
        if (container != null) {
            if (showStateView()) {
                attachStateView();
            }
        }
    }

    protected void onInit() {
    }

    private void attachStateView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stateView.setLayoutParams(params);
        container.addView(stateView);
        stateView.setState(1);
    }

    public boolean showStateView() {
        return false;
    }

    @Override
    public void setViewState(int state) {
        if (state == 1) {
            stateView.setState(101);
        } else if (2 == state) {
            stateView.setState(201);
            if (resultCallback != null) {
                resultCallback.onResult(2);
            }
        } else if (state == 3) {
            if (resultCallback != null) {
                resultCallback.onResult(2);
            }
            stateView.setState(301);
        } else {
            stateView.setState(1);
        }
    }

    @Override
    public void onRetry() {
        if (!showStateView()) {
            stateView.setState(1);
        }
    }

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        handleSuccess(response);
    }

    protected abstract void handleSuccess(String response);

    @Override
    public void onError(Exception e) {
        super.onError(e);
    }

    @Override
    public void onViewStateClick() {
        loadData();
    }

    public void postRequest(String url, String content) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(content)) {
            if (requestInfo == null) {
                requestInfo = (new RequestData()).setUrl(url).setMethod("POST").setBaseUrl(content);
            } else {
                requestInfo.setUrl(url);
                requestInfo.setBaseUrl(content);
            }
            loadData();
        }
    }
}
