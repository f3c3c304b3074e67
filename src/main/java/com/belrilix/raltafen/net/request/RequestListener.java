/*
 * View-side contract: state codes, results, retry and the RequestData to send.
 */
package com.belrilix.raltafen.net.request;

public interface RequestListener {
    void setViewState(int state);

    void onError(Exception e);

    void onSuccess(String response);

    void onRetry();

    RequestData getRequestInfo();
}
