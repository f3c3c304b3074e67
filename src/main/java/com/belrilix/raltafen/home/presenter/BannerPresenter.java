/*
 * Drives the home banner carousel. The constructor fills the BannerCycleView with image URLs
 * cached in preferences under "banner" and starts auto-scroll, so images show before any reply
 * arrives. A GET to the slider endpoint then reaches handleSuccess. It builds parallel lists of
 * picture URLs and link URLs, stores both in preferences and reloads the carousel. On each tap,
 * bannerListener reads the cached "banneruri" list by position, so the two cached lists must stay
 * index-aligned with the displayed images.
 */
package com.belrilix.raltafen.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.HmBannerEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.PostRequestView;
import com.belrilix.raltafen.net.request.RequestData;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.ImageLoader;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.BannerCycleView;

import java.util.ArrayList;

import org.json.JSONObject;

public class BannerPresenter extends PostRequestView {
    private BannerCycleView banner;

    public BannerPresenter(Context context, BannerCycleView banner) {
        super(context);
        this.banner = banner;
        // Whatever was cached by the last successful load is shown at once; the network refresh
        // replaces it later through handleSuccess.
        this.banner.setData(PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getStringList("banner"), bannerListener);
        this.banner.startAutoScroll();
    }
    /**
     * Field initializers run after super(context) returns and before the constructor body, so this
     * listener is already assigned when the constructor passes it to setData.
     */
    BannerCycleView.BannerCallback bannerListener = new BannerCycleView.BannerCallback() {

        @Override
        public void onItemClick(int position, View view) {
            // The position indexes the cached link list, which handleSuccess writes in the same
            // order as the image list; "1" marks a banner that has no link.
            ArrayList<String> uri = PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getStringList("banneruri");

            if (uri == null || uri.size()<=0){
                return;
            }

            // Guest branch, taken when there is no user, token or mobile: it opens the decoded
            // link unchanged with sharing enabled. The logged-in branch below appends credentials
            // instead.
            if (RaltaFenApplication.getCurrentUser() == null || RaltaFenApplication.getCurrentUser().getToken() == null
                    || RaltaFenApplication.getCurrentUser().getMobile() == null) {
                if (uri.get(position).equals("1")) {
                    ToastUtils.showShort("无内容");
                } else {
                    Intent intent = new Intent(context, X5WebActivity.class);
                    intent.putExtra("isShare", true);
                    intent.putExtra("title", "详情");
                    intent.putExtra("uri", AppUtil.urlDecode(uri.get(position)));
                    context.startActivity(intent);
                }
            } else {
                if (uri.get(position).equals("1")) {
                    ToastUtils.showShort(context.getResources().getString(R.string.banner_no_content));
                } else {
                    Intent intent = new Intent(context, X5WebActivity.class);
                    intent.putExtra("title", "详情");
                    String urls = AppUtil.urlDecode(uri.get(position));
                    urls += (urls.contains("?") ? "&" : "?") + "access_token" + "=" + RaltaFenApplication.getCurrentUser().getToken() + "&" + "mobile" + "=" + RaltaFenApplication.getCurrentUser().getMobile();
                    intent.putExtra("uri", urls);
                    context.startActivity(intent);
                }

            }
        }

        @Override
        public void loadImage(String url, ImageView iv) {
            // Images go through the loader's disk-cached banner path, so cached URLs from a
            // previous run can render offline.
            ImageLoader.getInstance().loadBannerDiskCache(context, url, iv);
        }
    };

    @Override
    protected void handleSuccess(String result) {
        ArrayList<String> banners = new ArrayList<>();
        ArrayList<String> title = new ArrayList<>();
        if (banner == null && bannerListener == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            String errmsg = object.getString("errmsg");
            int errcode = object.getInt("errcode");
            if (errmsg.equals("ok") && errcode == 0) {
                HmBannerEntity bannerEntity = new HmBannerEntity();
                bannerEntity.fromJson(object);
                if (bannerEntity.getList() != null) {
                    for (int i = 0; i < bannerEntity.getList().size(); i++) {
                        banners.add(bannerEntity.getList().get(i).getPic());
                        // An empty link is stored as "1" so both lists keep the same length and
                        // the click handler can recognise a banner with nothing to open.
                        title.add(TextUtils.isEmpty(bannerEntity.getList().get(i).getUrl()) ? "1" : bannerEntity.getList().get(i).getUrl());
                    }
                    // Both lists are persisted before the carousel is updated, so the next
                    // construction starts from this set.
                    PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putStringList("banner", banners);
                    PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putStringList("banneruri", title);
                    // Reached only when errmsg is "ok", errcode is 0 and the list is present. In
                    // every other case, including parse exceptions, the carousel keeps its current
                    // content.
                    banner.setData(banners, bannerListener);
                    banner.startAutoScroll();
                }
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected RequestData createRequestInfo() {
        return new RequestData().setMethod("GET").setUrl(ApiUrls.sliderUrl());
    }
}
