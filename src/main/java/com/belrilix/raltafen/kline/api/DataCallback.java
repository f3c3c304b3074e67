/*
 * Two no-argument signals, one for success and one for error; no result data is passed back.
 */
package com.belrilix.raltafen.kline.api;

public interface DataCallback {
    void onSuccess();
    void onError();
}
