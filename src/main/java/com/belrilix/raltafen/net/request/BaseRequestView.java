/*
 * Base for views that load data through a RequestPresenter and show their progress in a
 * RequestStateView. loadData either reports state 3 (no network) to setViewState or asks the
 * presenter to execute; results come back through onSuccess and onError, which forward to the
 * optional Callback and which subclasses extend to update their own UI.
 */
package com.belrilix.raltafen.net.request;

import android.content.Context;

import com.raltafen.util.NetworkUtils;
import com.belrilix.raltafen.widget.RequestStateView;

public abstract class BaseRequestView implements RequestListener, RequestStateView.StateViewClickListener {
    protected Context context;
    protected RequestStateView stateView;
    protected Callback callback;
    protected RequestPresenter presenter;
    protected RequestData requestInfo;

    public BaseRequestView(Context context) {
        this.context = context;
        presenter = new RequestPresenter2(this);
        initStateView();
    }

    private void initStateView() {
        stateView = new RequestStateView(context);
        stateView.setOnViewStateClickLintener(this);
    }

    @Override
    public RequestData getRequestInfo() {
        // Built once by the subclass on first use and then reused, so later URL or body changes
        // are made on this same object.
        if (requestInfo == null) {
            requestInfo = createRequestInfo();
        }
        return requestInfo;
    }

    protected abstract RequestData createRequestInfo();

    public void loadData() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            setViewState(3);
        } else {
            presenter.execute();
        }
    }

    public void release() {
        if (presenter != null) {
            // Pending work is cancelled before the presenter drops its view reference.
            presenter.cancel();
            presenter.release();
        }
    }

    @Override
    public void onSuccess(String response) {
        if (callback != null) {
            callback.onDataLoaded(response);
        }
    }

    @Override
    public void onError(Exception e) {
        if (callback != null) {
            callback.onRefreshError(e);
        }
    }

    public interface Callback {
        void onRefreshError(Exception e);

        void onDataLoaded(String response);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
