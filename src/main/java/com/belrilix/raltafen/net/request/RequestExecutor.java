/*
 * Callback pair through which HttpRequester reports a request's outcome.
 */
package com.belrilix.raltafen.net.request;

public interface RequestExecutor {
    interface ResponseCallback {
        void onError(Exception e);

        void onSuccess(String response);
    }
}
