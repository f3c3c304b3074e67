/*
 * Shows a full-width share panel for a page address and title received as the "url" and "title"
 * extras. The panel slides in on create. Back or a tap on the background plays an exit animation
 * that finishes the activity when it ends, and the exiting flag blocks further clicks meanwhile.
 * Weibo opens ShareSinaAcitivity, WeChat friends and moments go through WeChatShare, and QQ and
 * QZone go through QqShare. QQ results come back through onActivityResult to QqShareListener,
 * which shows a toast and closes the screen.
 */
package com.belrilix.raltafen.ui.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.share.platform.QqShare;
import com.belrilix.raltafen.ui.activity.share.platform.WeChatShare;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareActivity extends Activity implements View.OnClickListener {

    private View shareItems;
    /**
     * Set once the exit animation starts; onClick and onBackPressed then return early, so no share
     * starts and the animation is not restarted.
     */
    private boolean exiting = false;
    private Animation exitAnimation;
    private Tencent tencentApi;
    private QqShareListener qqListener;
    private IWXAPI wxApi;

    /**
     * getStringExtra returns null for a missing key, so these defaults are replaced in onCreate
     * even when the caller omits the extras.
     */
    private String shareUrl = "http://m.brand.example";
    private String shareTitle = "样例商城";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_activity);

        Intent intent = getIntent();
        shareUrl = intent.getStringExtra("url");
        shareTitle = intent.getStringExtra("title");

        // 初始化Window界面
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Sets the window width to the display width so the share panel spans the whole screen.
        layoutParams.width = display.getWidth();
        getWindow().setAttributes(layoutParams);

        // 初始化分享窗体进入动画
        shareItems = findViewById(R.id.share_items);
        Animation enterAnimation = AnimationUtils.loadAnimation(this, R.anim.window_enter);
        shareItems.startAnimation(enterAnimation);

        // 初始化分享窗体退出动画
        exitAnimation = AnimationUtils.loadAnimation(this, R.anim.window_exist);
        // Keeps the items in their final exit position until finish runs, so they do not jump back
        // before the screen closes.
        exitAnimation.setFillAfter(true);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish(); // 动画结束后，销毁界面
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 初始化分享sdk
        initShareSdks();

        View parentView = findViewById(R.id.share_layout);
        View shareSina = findViewById(R.id.share_sina);
        View shareWeiXin = findViewById(R.id.share_weixin);
        View shareWeiXinMt = findViewById(R.id.share_weixin_moments);
        View shareQQ = findViewById(R.id.share_qq);
        View shareQZone = findViewById(R.id.share_q_zone);
        parentView.setOnClickListener(this);
        shareSina.setOnClickListener(this);
        shareWeiXin.setOnClickListener(this);
        shareWeiXinMt.setOnClickListener(this);
        shareQQ.setOnClickListener(this);
        shareQZone.setOnClickListener(this);
    }

    private void initShareSdks() {
        // 微信sdk
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // qq sdk
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // The same listener goes to every QqShare call and to Tencent.onActivityResultData, so all
        // QQ outcomes end up in one place.
        qqListener = new QqShareListener();
    }

    @Override
    public void onClick(View v) {
        if (exiting) {
            return;
        }
        switch (v.getId()) {
            // A tap on the background acts like back and plays the exit animation.
            case R.id.share_layout:
                onBackPressed();
                break;
            case R.id.share_sina:
                Intent sinaIntent = new Intent(this, ShareSinaAcitivity.class);
                sinaIntent.putExtra("url", shareUrl);
                sinaIntent.putExtra("title", shareTitle);
                startActivity(sinaIntent);
                // The Weibo and WeChat cases finish right away. The QQ cases stay open until
                // QqShareListener finishes the activity.
                finish();
                break;
            case R.id.share_weixin: // 分享给微信好友
                WeChatShare.getInstance(this, wxApi).shareWebpage(shareTitle, shareUrl, true);
                finish();
                break;
            case R.id.share_weixin_moments: // 分享到微信朋友圈
                WeChatShare.getInstance(this, wxApi).shareWebpage(shareTitle, shareUrl, false);
                finish();
                break;
            case R.id.share_qq: // 分享给qq好友
                QqShare.getInstance(this, tencentApi, qqListener).shareLink(shareTitle, shareUrl);
                break;
            case R.id.share_q_zone: // 分享到qq空间
                QqShare.getInstance(this, tencentApi, qqListener).shareImage(shareTitle, shareUrl);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Tencent SDK together with qqListener, which shows the QQ
        // outcome toast and finishes.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    @Override
    public void onBackPressed() {
        if (exiting) {
            return;
        }
        // The animation starts before the flag is set; its end callback then calls finish.
        shareItems.startAnimation(exitAnimation);
        exiting = true;
    }

    /**
     * Each QQ outcome shows its own toast and then finishes the activity.
     */
    public class QqShareListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            Toast.makeText(ShareActivity.this, "QQ分享成功", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(ShareActivity.this, "QQ分享错误", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onCancel() {
            Toast.makeText(ShareActivity.this,"QQ分享取消",Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
