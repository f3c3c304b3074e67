/*
 * Stands in for the TBS (X5) WebView SDK: WebResourceRequest, a resource a page asks for.
 */
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceRequest {
}
