/*
 * Stands in for the TBS (X5) WebView SDK: WebView, the page view. It renders nothing: it keeps its
 * settings, clients and address history, and tells the clients of each load as a browser would
 * (started, progress, finished) on the main thread. No page is fetched, so no title is reported; an
 * address that names an image is taken as a page that is that image alone.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WebView extends FrameLayout {

    /** What a long press hit. */
    public static class HitTestResult {
        public static final int UNKNOWN_TYPE = 0;
        public static final int IMAGE_TYPE = 5;

        private final int type;
        private final String extra;

        HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }

    private final WebSettings settings = new WebSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> history = new ArrayList<String>();
    private int current = -1;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private boolean destroyed;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
    }

    /** Null: the X5 core is not used. */
    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    /** A new address drops the forward history, becomes the current one, and is reported as loaded. */
    public void loadUrl(String url) {
        if (destroyed) {
            return;
        }
        while (history.size() > current + 1) {
            history.remove(history.size() - 1);
        }
        history.add(url);
        current = history.size() - 1;
        report(url);
    }

    public String getUrl() {
        return current >= 0 ? history.get(current) : null;
    }

    public boolean canGoBack() {
        return current > 0;
    }

    public void goBack() {
        if (!destroyed && canGoBack()) {
            current--;
            report(history.get(current));
        }
    }

    /** An image page fills the view, so a press anywhere hits its image; on other pages nothing is drawn. */
    public HitTestResult getHitTestResult() {
        String url = getUrl();
        if (url != null && url.toLowerCase(Locale.US).matches("[^?#]*\\.(png|jpe?g|gif|webp)([?#].*)?")) {
            return new HitTestResult(HitTestResult.IMAGE_TYPE, url);
        }
        return new HitTestResult(HitTestResult.UNKNOWN_TYPE, null);
    }

    /** Drops the clients; later loads and pending reports are ignored. */
    public void destroy() {
        destroyed = true;
        webViewClient = null;
        webChromeClient = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void report(final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webViewClient != null) {
                    webViewClient.onPageStarted(WebView.this, url, null);
                }
                if (webChromeClient != null) {
                    webChromeClient.onProgressChanged(WebView.this, 100);
                }
                if (webViewClient != null) {
                    webViewClient.onPageFinished(WebView.this, url);
                }
            }
        });
    }
}
