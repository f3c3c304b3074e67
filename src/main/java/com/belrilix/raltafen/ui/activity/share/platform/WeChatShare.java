/*
 * Wraps a URL and title in a WXWebpageObject and a WXMediaMessage, attaches the app icon as PNG
 * thumbnail bytes, and sends the request through the stored IWXAPI to either a chat or the
 * timeline. getInstance stores context and api in static fields on each call, and shareWebpage
 * reads them, so getInstance must come first.
 */
package com.belrilix.raltafen.ui.activity.share.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.share.util.BitmapUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信分享工具类
 */

public class WeChatShare {

    private static Context context;
    private static IWXAPI api;
    private static WeChatShare instance;

    private WeChatShare(){}
    public static WeChatShare getInstance(Context context, IWXAPI api) {
        WeChatShare.context = context;
        WeChatShare.api = api;
        if (instance == null) {
            instance = new WeChatShare();
        }
        return instance;
    }

    /**
     * Webpage 分享
     * @param shareTo 分享到会话或圈，true 会话/false 圈
     */
    public void shareWebpage(String title, String url, boolean shareTo) {
        // 初始化一个 WXWebpageObject 对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = "";
        // A new Bitmap is decoded for each share, and compressToBytes recycles it after encoding,
        // so it is never reused.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        msg.thumbData = BitmapUtil.compressToBytes(thumb, true); // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("webpage");
        req.message = msg;
        // When shareTo is true the scene is WXSceneSession; when it is false the scene is
        // WXSceneTimeline.
        req.scene = shareTo ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * 生成带时间戳的事务标识
     */
    private String createTransactionId(String type) {
        // The current time in milliseconds is appended to the type, so a millis value of 12345
        // gives webpage12345. A null type yields only the digits.
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }
}
