/*
 * Stands in for the TBS (X5) WebView SDK: WebSettings. Keeps what the code sets; nothing renders, so
 * the values only stay on the WebView they belong to.
 */
package com.tencent.smtt.sdk;

public class WebSettings {

    /**
     * The SDK enums have more constants, such as NORMAL and SINGLE_COLUMN here and ON and OFF
     * below. Only the one this app sets is declared.
     */
    public enum LayoutAlgorithm {
        NARROW_COLUMNS
    }

    public enum PluginState {
        ON_DEMAND
    }

    /**
     * No getters read these values back, unlike the SDK class.
     */
    private boolean useWideViewPort;
    private boolean loadWithOverviewMode;
    private boolean allowFileAccess;
    private LayoutAlgorithm layoutAlgorithm;
    private boolean supportZoom = true;
    private boolean builtInZoomControls;
    private boolean supportMultipleWindows;
    private boolean appCacheEnabled;
    private boolean domStorageEnabled;
    private boolean javaScriptEnabled;
    private boolean geolocationEnabled = true;
    private long appCacheMaxSize;
    private String appCachePath;
    private String databasePath;
    private String geolocationDatabasePath;
    private PluginState pluginState;

    public void setUseWideViewPort(boolean use) {
        useWideViewPort = use;
    }

    public void setLoadWithOverviewMode(boolean overview) {
        loadWithOverviewMode = overview;
    }

    public void setAllowFileAccess(boolean allow) {
        allowFileAccess = allow;
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        layoutAlgorithm = algorithm;
    }

    public void setSupportZoom(boolean support) {
        supportZoom = support;
    }

    public void setBuiltInZoomControls(boolean enabled) {
        builtInZoomControls = enabled;
    }

    public void setSupportMultipleWindows(boolean support) {
        supportMultipleWindows = support;
    }

    public void setAppCacheEnabled(boolean enabled) {
        appCacheEnabled = enabled;
    }

    public void setDomStorageEnabled(boolean enabled) {
        domStorageEnabled = enabled;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        javaScriptEnabled = enabled;
    }

    public void setGeolocationEnabled(boolean enabled) {
        geolocationEnabled = enabled;
    }

    public void setAppCacheMaxSize(long size) {
        appCacheMaxSize = size;
    }

    public void setAppCachePath(String path) {
        appCachePath = path;
    }

    public void setDatabasePath(String path) {
        databasePath = path;
    }

    public void setGeolocationDatabasePath(String path) {
        geolocationDatabasePath = path;
    }

    public void setPluginState(PluginState state) {
        pluginState = state;
    }
}
