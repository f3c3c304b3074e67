/*
 * Stands in for the TBS (X5) WebView SDK: IX5WebViewExtension, the extra calls of an X5 core WebView.
 * The stand-in WebView never has an X5 core, so none is handed out.
 */
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {
    Object invokeMiscMethod(String method, Bundle params);
}
