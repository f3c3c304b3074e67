/*
 * Shows a list of image URLs full screen in a ViewPager and closes with a zoom-out animation on
 * the back button, the back key, or a tap on an image. setupContentView copies the "picuri" extra
 * into imageUrls, initViews creates one OnlyImageView per URL, and initData loads each bitmap into
 * the view at the same index, so the three must run in that order. The pager adapter hands out
 * those same prebuilt views instead of creating new ones, and the page indicator text is refreshed
 * while the pager scrolls.
 */
package com.belrilix.raltafen.ui.activity.home;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.raltafen.util.ImageLoader;
import com.belrilix.raltafen.widget.OnlyImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片放大页
 */

public class ImageZoomActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        OnlyImageView.OnClickTouchListener {
    // 图片容器
    private List<OnlyImageView> imageViews = new ArrayList<>();
    // 图片地址
    private List<String> imageUrls = new ArrayList<>();
    // 图片集
    private ViewPager viewPager;
    // 页数指示器
    private TextView pageIndicator;
    // 返回按钮
    private ImageView backButton;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.h2_showbill_details_imgzoom_layout);

        // The extra is cast unchecked, so its elements are assumed to be strings; a null or empty
        // list leaves the pager with no pages.
        List<?> obj = (List<?>) getIntent().getSerializableExtra("picuri");
        if (obj != null && obj.size() > 0) {
            imageUrls.addAll((List<String>) obj);
        }

    }

    @Override
    protected void initViews() {
        if (imageUrls.size() > 0) {
            for (int i = 0; i < imageUrls.size(); i++) {
                OnlyImageView imageView = new OnlyImageView(this);
                // Each view reports taps through onClickTouch, which closes the screen.
                imageView.setOnClickTouchListener(this);
                imageViews.add(i, imageView);
            }
        }
        pageIndicator = (TextView) findViewById(R.id.h2_showbill_details_zoom_pager);
        viewPager = (ViewPager) findViewById(R.id.h2_showbill_details_zoom_vp);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(this);
        backButton = (ImageView) findViewById(R.id.h2_showbill_details_zoom_back);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        for (int i = 0; i < imageUrls.size(); i++) {
            // Indexes imageViews by the URL's position, which relies on initViews having built
            // exactly one view per URL.
            ImageLoader.getInstance().loadBitmap(this, imageUrls.get(i), imageViews.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h2_showbill_details_zoom_back:
                finishActivity();
                overridePendingTransition(0, R.anim.showbill_zoomimage_zoomout);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity with the zoom-out exit animation and still passes the event
        // on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            overridePendingTransition(0, R.anim.showbill_zoomimage_zoomout);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickTouch() {
        finishActivity();
        overridePendingTransition(0, R.anim.showbill_zoomimage_zoomout);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Shows the 1-based page over the total; for example, position 1 of 3 images gives "2 /
        // 3". The text is set only while the pager scrolls.
        pageIndicator.setText((position + 1) + " / " + imageUrls.size());
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the prebuilt views. instantiateItem adds the view for a position and returns it as
     * the page key, isViewFromObject matches by identity, and destroyItem only detaches the view,
     * so it stays in imageViews and can be added again later.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

    }

}
