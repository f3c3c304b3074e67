/*
 * Shows a web page in an X5 web view, driven by the uri, title, back-type and isShare extras of
 * the launching intent. setupContentView reads the extras and sets up the action bar, then posts
 * MSG_INIT_UI with a 10 ms delay, so initView creates and configures the web view only after the
 * layout is in place. The chrome client moves the progress bar, swaps full-screen custom views in
 * and out, and keeps pageTitle current for the share button. Long-pressing an image opens a
 * LongClickPopup whose save entry downloads the image with OkHttp. That request is tagged with the
 * activity so onDestroy can cancel it. Back navigation walks the web history first and can then
 * open RaltafenActivity.
 */
package com.belrilix.raltafen.ui.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.share.ShareActivity;
import com.raltafen.util.StorageUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.util.web.X5WebView;
import com.belrilix.raltafen.widget.LongClickPopup;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;

/**
 * 使用腾讯tbs x5的webView 行中自定义activity
 */
public class X5WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that setupContentView posts and messageHandler turns into a call to initView.
     */
    public static final int MSG_INIT_UI = 1;
    /**
     * Intent extra keys read in setupContentView. DicscoveryDetailFragment puts the detail page
     * address under WEB_URI and the action bar text under WEB_TITLE.
     */
    public static final String WEB_URI = "uri";
    public static final String WEB_TITLE = "title";
    /**
     * 返回类型
     */
    public static final String GO_BACK_TYOE = "back";

    /**
     * Fallback page that initWebView loads whenever pageUrl is null, that is, when the uri extra
     * was missing or could not be parsed.
     */
    private final String homeUrl = "http://m.webhome.example/";

    private X5WebView webView;
    private ViewGroup webContainer;
    private String pageTitle;
    private String pageUri;
    /**
     * Parsed form of pageUri. It stays null when parsing fails, and that makes initWebView choose
     * homeUrl.
     */
    private URL pageUrl;
    private TextView titleView;
    /**
     * onClick and onKeyDown only test for 1, so any other value behaves like 0.
     */
    private int backType = 0;// 0是关闭本activity 1是关闭本activity并打开主页
    private ProgressBar progressBar;
    /**
     * Read from the isShare extra. It only decides whether initActionBar shows and wires the share
     * button.
     */
    private boolean shareEnabled = false;// 是否开启分享功能

    /**
     * Both are replaced on each image long press, then read by proformItemClick and
     * performSaveImageRequest for the latest popup and image.
     */
    private LongClickPopup popupWindow = null;
    private String imageUrl = null;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                shareEnabled = intent.getBooleanExtra("isShare", false);
                pageTitle = intent.getStringExtra(WEB_TITLE);
                pageUri = intent.getStringExtra(WEB_URI);
                backType = intent.getIntExtra(GO_BACK_TYOE, 0);
                // A missing or unparseable uri makes this throw. The catches below only log, so
                // pageUrl stays null while the extras read before it keep their values.
                pageUrl = new URL(pageUri);
            }catch (MalformedURLException e){
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        try {
            // Build.VERSION.SDK is the API level as a string. Hardware acceleration is requested
            // from API 11 up, and a parse failure just skips the flag.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_x5_webview_layout);
        initActionBar();
        webContainer = (ViewGroup) findViewById(R.id.h2_webview);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        // Calls the static X5WebView switch before initView constructs any web view instance.
        enableSmallWebView();
        // Until this message is handled, webView stays null; onDestroy checks for that case.
        messageHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);

    }

    /**
     * Created on the UI thread with the activity, so it uses the main looper and initView runs on
     * the UI thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_UI:
                    initView();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Needs the layout and the extras first. It sets the title from pageTitle and adds the share
     * button only when shareEnabled is true.
     */
    private void initActionBar() {
        titleView = (TextView) findViewById(R.id.actionbar_title_center_text);
        ImageView backImg = (ImageView) findViewById(R.id.actionbar_back_image);
        backImg.setOnClickListener(this);
        backImg.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(pageTitle);
        if (shareEnabled) {
            ImageView shareImg = (ImageView) findViewById(R.id.actionbar_title_gift_img);
            shareImg.setVisibility(View.VISIBLE);
            shareImg.setImageResource(R.drawable.share_icon);
            shareImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // pageUri is the original extra, not the page being shown. pageTitle may
                    // already hold the page's own title from onReceivedTitle.
                    Intent shareIntent = new Intent(X5WebActivity.this, ShareActivity.class);
                    shareIntent.putExtra("url", pageUri);
                    shareIntent.putExtra("title", pageTitle);
                    startActivity(shareIntent);
                }
            });
        }
    }

    /**
     * The long-click listener is attached right after construction because it calls methods on
     * webView. The view then fills webContainer before it is configured and loaded.
     */
    public void initView() {
        webView = new X5WebView(X5WebActivity.this, null);
        setLongClickEventformWebView();
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        initWebView();
    }

    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load every link itself instead of passing it
                // to another app.
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            View myView;
            View myNormalView;
            IX5WebChromeClient.CustomViewCallback callField;

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // The bar hides at 100. Any lower value shows it again if hidden, so a new
                // navigation restarts it: 100 hides it, then 30 shows it at 30.
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(i);
                }
                super.onProgressChanged(webView, i);
            }

            @Override
            public boolean onJsConfirm(WebView arg0, String arg1, String arg2,
                                       JsResult arg3) {
                return super.onJsConfirm(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onShowCustomView(View view,
                                         IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // The custom view takes the place of the web_filechooser frame in that frame's
                // parent. If the frame is not found, nothing is swapped and the callback is not
                // kept.
                FrameLayout normalView = (FrameLayout) findViewById(R.id.web_filechooser);
                if (null != normalView) {
                    ViewGroup viewGroup = (ViewGroup) normalView.getParent();
                    viewGroup.removeView(normalView);
                    viewGroup.addView(view);
                    myView = view;
                    myNormalView = normalView;
                    callField = customViewCallback;
                }
            }

            @Override
            public void onHideCustomView() {
                // Tells the web view the custom view is gone, then puts the saved frame back in
                // its parent. Clearing myView makes a second hide do nothing.
                if (null != callField) {
                    callField.onCustomViewHidden();
                    callField = null;
                }
                if (myView != null) {
                    ViewGroup viewGroup = (ViewGroup) myView.getParent();
                    viewGroup.removeView(myView);
                    viewGroup.addView(myNormalView);
                    myView = null;
                }
            }

            @Override
            public boolean onShowFileChooser(WebView arg0, ValueCallback<Uri[]> arg1,
                                             FileChooserParams arg2) {
                return super.onShowFileChooser(arg0, arg1, arg2);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only pageTitle changes, so the share intent gets the page's title while the
                // action bar keeps the text set in initActionBar.
                pageTitle = title;
            }
        });

        // Video options handed to the extension through invokeMiscMethod under the setVideoParams
        // name.
        Bundle bundle = new Bundle();
        bundle.putBoolean("standardFullScreen", false);
        bundle.putBoolean("supportLiteWnd", true);
        bundle.putInt("DefaultVideoScreen", 1);

        IX5WebViewExtension ex = webView.getX5WebViewExtension();
        if (ex != null) {
            ex.invokeMiscMethod("setVideoParams", bundle);
        }
        // x5 核心生效时才有以上视频参数的配置
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0 (MODE_PRIVATE) gives app-private directories for the app cache,
        // databases and geolocation data.
        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Loading starts only after all settings above are applied; a parsed pageUrl takes
        // priority over homeUrl.
        if (pageUrl != null) {
            webView.loadUrl(pageUrl.toString());
        } else {
            webView.loadUrl(homeUrl);
        }

        // createInstance has to come before getInstance; sync is then asked to write out the
        // cookies.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

    }

    private void enableSmallWebView() {
        X5WebView.setSmallWebViewEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is null if the activity ends before MSG_INIT_UI is handled. Cancelling by this
        // tag stops a pending image download, because performSaveImageRequest tags its request
        // with this activity.
        if (webView != null) {
            webView.destroy();
        }
        // 取消http请求
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_image:
                // With backType 1, RaltafenActivity is started before finishActivity runs, so the
                // user lands on it.
                if (backType == 1) {
                    startActivity(new Intent(X5WebActivity.this, RaltafenActivity.class));
                }
                finishActivity();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web view's history. When there is none, backType 1 opens
        // RaltafenActivity; otherwise the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && backType == 1) {
            startActivity(new Intent(X5WebActivity.this, RaltafenActivity.class));
            finishActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置长点击webView图片的监听
     */
    public void setLongClickEventformWebView() {
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only IMAGE_TYPE hits open the popup, and for them getExtra holds the image
                // address. The popup is placed at the right-top corner using the touch position
                // X5WebView recorded.
                WebView.HitTestResult result = webView.getHitTestResult();
                int type = result.getType();
                if (WebView.HitTestResult.IMAGE_TYPE == type) {
                    imageUrl = result.getExtra();
                    popupWindow = new LongClickPopup(X5WebActivity.this, type);
                    popupWindow.showAtLocation(webView, Gravity.RIGHT
                            | Gravity.TOP, -webView.getDownX(), webView.getDownY());
                // Runs inside the image branch, so the popup it wires has just been created and is
                // not null.
                proformItemClick();
                }
                // Returning false leaves the long press unconsumed, so the web view's own
                // long-press handling still runs.
                return false;
            }
        });
    }

    /**
     * 保存图片到本地
     */
    public void proformItemClick() {
        // The save item dismisses the popup, shows a saving toast and starts the download for the
        // imageUrl stored by the long press.
        popupWindow.findViewById(R.id.pw_webview_longclick_save_text).setOnClickListener(
                                new  View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                        ToastUtils.showShort("正在保存...");
                                        performSaveImageRequest();
                                    }
                                });
    }

    /**
     * 真正执行本地化下载
     */
    public void performSaveImageRequest() {
        // An empty save directory ends with a failure toast before any request is sent.
        String dirPath = StorageUtil.getSaveDirPath();
        if (TextUtils.isEmpty(dirPath)) {
            ToastUtils.showShort("保存失败");
            return;
        }
        // The file name is the current time in milliseconds plus websave.png: a time of 1234 gives
        // 1234websave.png, so repeated saves do not overwrite each other. The .png ending is used
        // whatever the image format.
        OkHttpUtils.get().tag(X5WebActivity.this).url(imageUrl).build()
                .execute(new FileCallBack(dirPath, System.currentTimeMillis() + "websave.png") {
                    @Override
                    public void inProgress(float progress, long total, int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort("保存失败");
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        saveSuccess(file, id);
                    }

                    public void saveSuccess(File file, int id) {
                        ToastUtils.showShort("保存成功");
                    }
                });
    }
}
