/*
 * Stands in for the TBS (X5) WebView SDK: IX5WebChromeClient, whose CustomViewCallback is told
 * when a full-screen view is closed.
 */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
