/*
 * Shows the discovery tab, which holds an auto-scrolling image banner and two entries that open
 * the article list activity in news or beginner mode. Banner images and click targets come from
 * two cached preference lists, "banner" and "banneruri", matched by position. A banner click opens
 * the decoded link in a web activity, or shows a no-content toast when the stored link is "1".
 * When a logged-in user has both a token and a mobile number, these are added to the link. The
 * banner starts scrolling when the view is created, reloads when the tab is shown, and stops
 * scrolling in onDestroy.
 */
package com.belrilix.raltafen.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.dicscovery.DicscoveryDetailsList;
import com.raltafen.util.AppUtil;
import com.raltafen.util.ImageLoader;
import com.raltafen.util.NetworkUtils;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.BannerCycleView;

import java.util.ArrayList;

/**
 * 发现主页界面
 */
public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = DiscoveryFragment.class.getSimpleName();

    private View rootView;
    private RelativeLayout zixunContainer, xuetangContainer;
    private BannerCycleView bannerView;
    private BannerCycleView.BannerCallback bannerListener;

    /**
     * Stays true until the tab is shown while the network is available, so every show before that
     * reloads the banner from the cache.
     */
    private boolean firstShow = true;

    public static Fragment newInstance() {
        return new DiscoveryFragment();
    }

    @Override public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
        // initViews must run after rootView is inflated, because every view lookup goes through
        // it.
        initViews();
        return rootView;
    }

    private void initViews() {
        initTitleBar();
        zixunContainer = (RelativeLayout) rootView.findViewById(R.id.discovery_zixun_container);
        xuetangContainer = (RelativeLayout) rootView.findViewById(R.id.discovery_xuetang_container);
        zixunContainer.setOnClickListener(this);
        xuetangContainer.setOnClickListener(this);
        initBanner();
    }

    private void initBanner() {
        bannerView = (BannerCycleView) rootView.findViewById(R.id.discovery_banner);
        // The banner view uses this callback to load each image and to report a click by its
        // position.
        bannerListener = new BannerCycleView.BannerCallback() {
            @Override
            public void loadImage(String imageUrl, ImageView iv) {
                ImageLoader.getInstance().loadBannerDiskCache(getContext(), imageUrl, iv);

            }

            @Override
            public void onItemClick(int position, View view) {

                // The link list is read from preferences on every click, so it reflects the latest
                // cache. Its positions must line up with the "banner" image list passed to
                // setData.
                ArrayList<String> listbanner =
                        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getStringList("banneruri");
                if (listbanner != null && listbanner.size() > 0) {

                    // Token and mobile are added only when a current user exists and both values
                    // are non-null, and otherwise the decoded link opens without them.
                    if(RaltaFenApplication.getCurrentUser() !=null &&RaltaFenApplication.getCurrentUser().getToken()!= null&&RaltaFenApplication.getCurrentUser().getMobile() != null) {
                        // A stored value of "1" marks a banner that has no target page.
                        if (listbanner.get(position).equals("1")) {
                            ToastUtils.showShort(getActivity().getResources().getString(R.string.banner_no_content));
                        } else {
                            Intent intentX5 = new Intent(getActivity(), X5WebActivity.class);
                            intentX5.putExtra("title", "详情");
                            String url = AppUtil.urlDecode(listbanner.get(position));
                            // The separator is "&" when the decoded URL already has a query and
                            // "?" otherwise. For example, "page?id=3" becomes
                            // "page?id=3&access_token=T&mobile=M", and "page" becomes
                            // "page?access_token=T&mobile=M".
                            intentX5.putExtra("uri", url + (url.contains("?") ? "&" : "?") + "access_token=" + RaltaFenApplication.getCurrentUser().getToken() + "&mobile=" + RaltaFenApplication.getCurrentUser().getMobile());
                            getActivity().startActivity(intentX5);
                        }
                    }else{
                        if (listbanner.get(position).equals("1")){
                            // This is the same no-content case as above, but it uses a literal
                            // message instead of the string resource.
                            ToastUtils.showShort("暂无内容");
                        }else {
                            Intent intentX5 = new Intent(getActivity(), X5WebActivity.class);
                            intentX5.putExtra("title", "详情");
                            intentX5.putExtra("uri", AppUtil.urlDecode(listbanner.get(position))  );
                            getActivity().startActivity(intentX5);
                        }
                    }
                }
            }

        };
        //做缓存
        bannerView.setData(PrefsHelper.getInstance(getActivity()).getStringList("banner"), bannerListener);
        // Scrolling starts together with the view and is stopped only in onDestroy.
        bannerView.startAutoScroll();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the tab becomes visible while firstShow is still set. It resets the
        // banner from the cached list and restarts scrolling.
        if (!hidden && firstShow){
            // firstShow is cleared only when the network is available, so a show while offline
            // reloads again on the next show.
            if (NetworkUtils.isNetworkAvailable(getActivity())){
                firstShow = false;
            }
            bannerView.setData(PrefsHelper.getInstance(getActivity()).getStringList("banner"), bannerListener);
            bannerView.startAutoScroll();
        }

    }

    @Override
    public void onDestroy() {
        // bannerView is assigned in createContentView, so this relies on the view having been
        // created.
        bannerView.stopAutoScroll();
        super.onDestroy();
    }

    @Override public void onClick(View v) {
        // Both entries open the same list activity, and only the type extra differs between them.
        switch (v.getId()) {
            case R.id.discovery_zixun_container:
                Intent intent = new Intent(getActivity(),DicscoveryDetailsList.class);
                intent.putExtra(DicscoveryDetailsList.INTENT_KEY,DicscoveryDetailsList.INFORMATIONS_TYPE);
                startActivity(intent);
                break;
            case R.id.discovery_xuetang_container:
                Intent intent1 = new Intent(getActivity(),DicscoveryDetailsList.class);
                intent1.putExtra(DicscoveryDetailsList.INTENT_KEY,DicscoveryDetailsList.BEGINNER_TYPE);
                startActivity(intent1);
                break;
        }
    }

    /**
     * In the shared action bar layout, shows the centred title and hides the logo.
     */
    private void initTitleBar() {
        TextView title = (TextView) rootView.findViewById(R.id.actionbar_title_center_text);
        title.setVisibility(View.VISIBLE);
        title.setText("发现");
        rootView.findViewById(R.id.actionbar_title_logo_img).setVisibility(View.GONE);
    }
    /**
     * Reports page resume and pause to the statistics service, paired with onPause below.
     */
    @Override
    public void onResume() {
        //页面统计
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        //页面统计
        StatService.onPause(this);
        super.onPause();
    }
}
