/*
 * Stands in for the TBS (X5) WebView SDK: ValueCallback, a value handed back later.
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
