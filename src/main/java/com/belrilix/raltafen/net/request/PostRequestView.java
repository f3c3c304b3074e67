/*
 * Sends a POST with a given URL and body through the inherited request flow and maps view states
 * onto the RequestStateView, also reporting failures to an optional ResultCallback. postRequest
 * creates the RequestData on first use and afterwards updates only its URL and body, so the method
 * stays POST. Subclasses parse the reply in handleSuccess, which runs after the base Callback has
 * seen the response.
 */
package com.belrilix.raltafen.net.request;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrilix.raltafen.request.callback.ResultCallback;
import com.belrilix.raltafen.widget.RequestStateView;

public abstract class PostRequestView extends BaseRequestView implements RequestListener {
    protected ViewGroup container;
    protected ResultCallback<Object> resultCallback;

    public PostRequestView(Context context) {
        super(context);
        onInit();
    }

    /**
     * onInit runs first; the state view is attached only when a container is given and
     * showStateView is overridden to return true.
     */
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
        stateView.setState(RequestStateView.STATE_NORMAL);
    }

    public boolean showStateView() {
        return false;
    }

    @Override
    public void setViewState(int state) {
        if (state == 1) {
            stateView.setState(RequestStateView.STATE_LOADING);
        } else if (2 == state) {
            stateView.setState(RequestStateView.STATE_FAILED);
            // Failure and no-network both report the same value 2 to resultCallback, so a listener
            // cannot tell them apart.
            if (resultCallback != null) {
                resultCallback.onResult(2);
            }
        } else if (state == 3) {
            if (resultCallback != null) {
                resultCallback.onResult(2);
            }
            stateView.setState(RequestStateView.STATE_NO_NETWORK);
        } else {
            stateView.setState(RequestStateView.STATE_NORMAL);
        }
    }

    @Override
    public void onRetry() {
        // When the state view is shown, a retry leaves its state unchanged.
        if (!showStateView()) {
            stateView.setState(RequestStateView.STATE_NORMAL);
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
        // An empty URL or body is ignored, and no callback fires.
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
