package com.raltafen.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.widget.CircleCropTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 类说明：图片加载（Glide）。头像裁成圆形，未设置头像时显示默认头像；其余图片按控件大小居中裁剪。
 */
public class ImageLoader {
    private static ImageLoader instance;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 圆形头像；地址为空时显示默认头像
     */
    public void loadAvatar(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.person_content_item_touxiang);
            return;
        }
        Glide.with(context).load(url)
                .placeholder(R.mipmap.person_content_item_touxiang)
                .error(R.mipmap.person_content_item_touxiang)
                .transform(new CircleCropTransformation(context))
                .into(imageView);
    }

    /**
     * 按控件大小居中裁剪；加载中和失败时保留控件当前的图片
     */
    public void displayImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .placeholder(imageView.getDrawable())
                .error(imageView.getDrawable())
                .centerCrop()
                .into(imageView);
    }

    /**
     * 浏览者小头像
     */
    public void displayPreviewImage(Context context, String url, ImageView imageView) {
        loadAvatar(context, url, imageView);
    }

    public void loadBanner(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }

    /**
     * 原图和缩放后的图都缓存到磁盘
     */
    public void loadBannerCached(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * 只缓存原图到磁盘
     */
    public void loadBannerDiskCache(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    /**
     * 以Bitmap形式交给控件（setImageBitmap），不做裁剪
     */
    public void loadBitmap(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).asBitmap().into(imageView);
    }

    /**
     * 晒单配图
     */
    public void loadShowbill(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}
