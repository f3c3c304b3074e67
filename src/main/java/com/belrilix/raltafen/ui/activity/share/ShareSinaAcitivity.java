/*
 * Lets the user edit a Weibo post. The "title" extra is used as the starting text and the "url"
 * extra is kept as shareUrl. The action-bar "发送" text checks the length and hands the text and
 * address to WeiboShare through weiboApi, which is built by m.a with the app key. Each new intent
 * goes to weiboApi with this activity as its e.a handler, and onResponse turns response.b into a
 * toast before finishing. Back always shows a cancel toast and closes.
 */
package com.belrilix.raltafen.ui.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.share.platform.WeiboShare;
import com.sina.weibo.sdk.api.share.c;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.m;

/**
 * Weibo text share screen. The user edits the text; the edited text and shareUrl are passed to
 * WeiboShare.
 */
public class ShareSinaAcitivity extends Activity implements View.OnClickListener,
        e.a {

    /**
     * Starts with the title received from the caller.
     */
    private EditText shareEdit;
    private f weiboApi;
    private String shareTitle;
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_sina_acitivity);
        Intent intent = getIntent();
        shareUrl = intent.getStringExtra("url");
        shareTitle = intent.getStringExtra("title");

        // Runs after the extras are read because it copies shareTitle into the edit box; a missing
        // title leaves the box empty.
        initViews();
        weiboApi = m.a(this, "YOUR_WEIBO_APP_KEY");

        weiboApi.a();
    }

    private void initViews() {
        shareEdit = (EditText) findViewById(R.id.share_sina_edit);
        shareEdit.setText(shareTitle);
        ImageView backImage = (ImageView) findViewById(R.id.actionbar_back_image);
        TextView titleText = (TextView) findViewById(R.id.actionbar_title_center_text);
        TextView shareText = (TextView) findViewById(R.id.actionbar_title_optional_add_tv);
        backImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        shareText.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        shareText.setOnClickListener(this);
        titleText.setText("新浪微博分享");
        shareText.setText("发送");
        // Clears the compound drawables so the action-bar item shows only the "发送" text.
        shareText.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void onClick(View v) {
        // The back image and the send text both use this listener.
        switch (v.getId()) {
            case R.id.actionbar_back_image:
                onBackPressed();
                break;
            case R.id.actionbar_title_optional_add_tv:
                shareToWeibo();
                break;
        }
    }

    private void shareToWeibo() {
        String content = shareEdit.getText().toString();
        // Edited text must be 1 to 125 characters; it is the text that is sent.
        if (TextUtils.isEmpty(content) || content.length() > 125) {
            Toast.makeText(this, "内容格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "分享到新浪微博", Toast.LENGTH_SHORT).show();
            // Only the edited text counts toward the 125-character limit; shareUrl is passed
            // separately.
            WeiboShare.getInstance(this, weiboApi).shareText(content, shareUrl);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes each new intent to weiboApi together with this activity as its e.a handler.
        weiboApi.a(intent, this);
    }

    @Override
    public void onResponse(c response) {
        // A null response is ignored and the screen stays open. Otherwise 0, 1 and 2 map to
        // success, cancel and failure toasts, with response.c added to the failure message. Any
        // other value shows no toast, but the screen still finishes.
        if (response != null) {
            switch (response.b) {
                case 0:
                    Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(this, "分享失败"
                    + "Error Message: " + response.c, Toast.LENGTH_LONG).show();
                    break;
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen at once with a cancel toast, even after a send has started.
        Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
        finish();
    }
}
