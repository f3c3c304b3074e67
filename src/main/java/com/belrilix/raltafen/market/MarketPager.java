/*
 * Drives a banner pager of market categories and its page indicator dots. On construction and on
 * each subscribe, it reads the stored code list under "frist_market" and draws two dots when more
 * than three codes are stored, otherwise one. onPageSelected moves the focus between those dots.
 * Category data refills the shared categories list with at most six entries, and quote updates
 * replace each category's row matched on element 5 before the adapter is notified.
 */
package com.belrilix.raltafen.market;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.MarketAdapter;
import com.belrilix.raltafen.bean.MarketCategoryEntity;
import com.belrilix.raltafen.market.alert.MarketDataPresenter;
import com.belrilix.raltafen.ui.activity.home.utils.BannerPager;
import com.raltafen.util.PrefsHelper;

import java.util.List;

public class MarketPager extends MarketDataPresenter implements BannerPager.BannerPageListener {
    private Activity activity;
    private List<MarketCategoryEntity> categories;
    private MarketAdapter adapter;
    private ViewGroup dotContainer;
    private List<String> categoryCodes;
    private ImageView[] dots;
    private BannerPager pager;
    private ImageView dot;

    public MarketPager(Activity activity, List<MarketCategoryEntity> categories, MarketAdapter adapter, ViewGroup dotContainer, BannerPager pager) {
        this.activity = activity;
        this.categories = categories;
        this.adapter = adapter;
        this.dotContainer = dotContainer;
        this.pager = pager;
        pager.setBannerPageListener(this);
        initialize();
    }

    public void initialize() {
        if (categoryCodes != null) {
            categoryCodes.clear();
        }
        // The dot count below follows the size of this stored list, not the number of categories.
        categoryCodes = PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getStringList("frist_market");
        showDots(categoryCodes.size() > 3 ? 2 : 1);
    }

    @Override
    public void onPageSelected(int position) {
        // Positions at or past the dot count change nothing; with three or fewer stored codes,
        // only position 0 updates the single dot.
        if (position < (categoryCodes.size() > 3 ? 2 : 1)) {
            dots[position].setBackgroundResource(R.mipmap.banner_dot_focus);

            for (int i = 0; i < dots.length; i++) {
                if (position != i) {
                    dots[i].setBackgroundResource(R.mipmap.banner_dot_normal);
                }
            }
        }
    }

    @Override
    public void subscribe() {
        super.subscribe();
        // Rereading the stored codes here picks up changes that OptionalController writes under
        // the same key, such as after a drag, delete or sort.
        initialize();
    }

    @Override
    protected void onMarketData(List<List<String>> data) {
        if (data == null || data == null || data.size() <= 0) {
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            List<String> raw = data.get(i);
            if (categories == null || categories.size() <= 0) {
                continue;
            }
            for (int j = 0; j < categories.size(); j++) {
                // A category is updated only when element 5 of its current row equals element 5 of
                // the incoming row; incoming rows with no match are dropped.
                if (raw.get(5).equals(categories.get(j).getList().get(5))) {
                    categories.get(j).setList(raw);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCategoryData(List<MarketCategoryEntity> data) {
        if (categories != null && categories.size() > 0) {
            categories.clear();
        }
        if (data != null && data.size() > 0) {
            // The cap is six: ten entries keep the first six, and four entries keep all four.
            for (int i = 0, len = (data.size() > 6) ? 6 : data.size(); i < len; i++) {
                categories.add(data.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 创建分页指示点
     *
     * @param count 指示点数量
     */
    private void showDots(int count) {
        if (dotContainer != null) {
            dotContainer.removeAllViews();
        }

        if (dotContainer != null) {
            // The array is rebuilt on each call, so dots.length always equals count, which
            // onPageSelected loops over.
            dots = new ImageView[count];
            for (int i = 0; i < count; i++) {
                dot = new ImageView(activity);
                float scale = activity.getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 10 dp left margin is converted to pixels with rounding: at density 1.5 it is
                // 15.5, which the cast turns into 15.
                lp.leftMargin = (int) (10.0f * scale + 0.5f);
                dot.setScaleType(ImageView.ScaleType.FIT_XY);
                dot.setLayoutParams(lp);
                dots[i] = dot;

                // The first dot starts focused, matching page 0.
                if (i == 0) {
                    dots[i].setBackgroundResource(R.mipmap.banner_dot_focus);
                } else {
                    dots[i].setBackgroundResource(R.mipmap.banner_dot_normal);
                }
                dotContainer.addView(dots[i]);
            }
        }
    }
}
