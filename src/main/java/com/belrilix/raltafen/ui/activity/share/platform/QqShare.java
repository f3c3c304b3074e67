/*
 * Builds Bundle parameter sets for a link share and an image-and-text share, and hands each one to
 * a method of the stored tencent object together with the stored activity and listener. A single
 * shared instance is used. getInstance refreshes the static activity, tencent and listener fields,
 * and the share methods read them, so getInstance must run before sharing.
 */
package com.belrilix.raltafen.ui.activity.share.platform;

import android.app.Activity;
import android.os.Bundle;

import com.belrilix.raltafen.ui.activity.share.ShareActivity;

import java.util.ArrayList;

/**
 * QQ分享工具类
 */

public class QqShare {

    private static Activity activity;
    private static com.tencent.tauth.c tencent;
    private static ShareActivity.QqShareListener listener;
    private static QqShare instance;

    private QqShare(){}
    /**
     * Every call replaces all three static fields even when the instance already exists, so later
     * share calls use whatever the latest caller passed.
     */
    public static QqShare getInstance(Activity activity, com.tencent.tauth.c tencent, ShareActivity.QqShareListener listener) {
        QqShare.activity = activity;
        QqShare.tencent = tencent;
        QqShare.listener = listener;
        if (instance == null) {
            instance = new QqShare();
        }
        return instance;
    }

    /**
     * 分享链接
     * @param title 文本内容
     * @param url 链接地址
     */
    public void shareLink(String title, String url) {
        Bundle params = new Bundle();
        params.putString("targetUrl", url);
        params.putString("title", title);
        params.putString("imageUrl", "http://pic.example/images/80@2x.png");
        params.putString("summary", "");
        params.putString("appName", "??选填字段");
        tencent.a(activity, params, listener);
    }

    /**
     * 分享图片和文字，图片是网图
     * @param title 文本内容
     * @param url 链接地址
     */
    public void shareImage(String title, String url) {
        Bundle params = new Bundle();
        params.putString("req_type", "选填字段");
        params.putString("title", title);
        params.putString("summary", "");
        params.putString("targetUrl", url);
        // Here imageUrl is put as a one-element list through putStringArrayList, while shareLink
        // puts it as a single string.
        ArrayList<String> imgUrls = new ArrayList<>();
        imgUrls.add("http://pic.example/images/80@2x.png");
        params.putStringArrayList("imageUrl", imgUrls);
        tencent.b(activity, params, listener);
    }
}
