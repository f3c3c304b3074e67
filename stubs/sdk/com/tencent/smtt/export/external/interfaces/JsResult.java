/*
 * Stands in for the TBS (X5) WebView SDK: JsResult, the answer to a page's dialog.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
}
