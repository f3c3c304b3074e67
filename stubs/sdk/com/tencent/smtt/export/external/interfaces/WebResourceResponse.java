/*
 * Stands in for the TBS (X5) WebView SDK: WebResourceResponse, a resource handed to a page
 * instead of the fetched one.
 */
package com.tencent.smtt.export.external.interfaces;

public class WebResourceResponse {
}
