/*
 * Builds a message from text, the app icon image and a webpage object, wraps it in a request
 * stamped with the current time, and passes it to weiboApi.a. Auth info, a string taken from the
 * token in WeiboTokenStore and a callback are passed along with it. The callback that receives a
 * Bundle saves a token, which the next shareText loads. As in the other share classes, getInstance
 * overwrites the static activity and weiboApi on every call before returning the single instance.
 */
package com.belrilix.raltafen.ui.activity.share.platform;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.share.util.WeiboTokenStore;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.i;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博分享工具类
 */

public class WeiboShare {

    private static Activity activity;
    private static f weiboApi;
    private static WeiboShare instance;

    private WeiboShare(){}
    public static WeiboShare getInstance(Activity activity, f weiboApi) {
        WeiboShare.activity = activity;
        WeiboShare.weiboApi = weiboApi;
        if (instance == null) {
            instance = new WeiboShare();
        }
        return instance;
    }

    /**
     * 分发微博，带文字和链接
     */
    public void shareText(String text, String url) {

        com.sina.weibo.sdk.api.b weiboMessage = new com.sina.weibo.sdk.api.b();

        TextObject textObject = new TextObject();
        // A fixed suffix is appended, so the text hello becomes hello@示例平台.
        textObject.g = text + "@示例平台";
        weiboMessage.a = textObject;

        weiboMessage.b = createImageObject();
        weiboMessage.c_3 = createWebpageObject(url);

        i request = new i();
        request.a = String.valueOf(System.currentTimeMillis());
        request.c = weiboMessage;

        // authInfo
        com.sina.weibo.sdk.a.a authInfo = new com.sina.weibo.sdk.a.a(activity, "YOUR_WEIBO_APP_KEY",
                "http://www.sina.com", "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                "follow_app_official_microblog," + "invitation_write");

        // loadToken returns null only for a null activity. For a non-null activity it returns a
        // token filled from preferences, so this branch is taken even when nothing was ever saved.
        com.sina.weibo.sdk.a.b token = WeiboTokenStore.loadToken(activity);
        String accessToken = "";
        if (token != null) {
            accessToken = token.b();
        }
        weiboApi.a(activity, request, authInfo, accessToken, new com.sina.weibo.sdk.a.c() {
            @Override
            public void a(Bundle bundle) {
                // The token built from the returned bundle replaces the stored values under the
                // same keys, then a toast reports that authorization completed.
                com.sina.weibo.sdk.a.b newToken = com.sina.weibo.sdk.a.b.a(bundle);

                WeiboTokenStore.saveToken(activity, newToken);
                Toast.makeText(activity, "onAuthorizeComplete", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void a() {
            }

            @Override
            public void a(WeiboException e) {
            }
        });
    }

    /**
     * Decodes the app icon on every call, so the image object and the webpage object each get
     * their own Bitmap.
     */
    private ImageObject createImageObject() {
        ImageObject imageObject = new ImageObject();
        imageObject.b(BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.app_icon));
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject createWebpageObject(String pageUrl) {
        // Fills the object with a value from com.sina.weibo.sdk.utils.i.a(), two empty strings,
        // the app icon, the given page URL and a fixed default text.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.c_3 = com.sina.weibo.sdk.utils.i.a();
        mediaObject.d = "";
        mediaObject.e = "";
        mediaObject.a(BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon));
        mediaObject.a = pageUrl;
        mediaObject.g = "Webpage 默认文案";
        return mediaObject;
    }
}
