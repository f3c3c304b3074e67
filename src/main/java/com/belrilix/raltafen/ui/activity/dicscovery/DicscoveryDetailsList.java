/*
 * Shows three DicscoveryDetailFragment lists in a tabbed pager, for either information or beginner
 * content, chosen by the INTENT_KEY extra, which defaults to information. setupContentView reads
 * the type and sets the action bar title. initViews adds the three tabs, and initData builds one
 * fragment per tab and links tabs and pager in both directions.
 */
package com.belrilix.raltafen.ui.activity.dicscovery;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.BaseActivity;

public class DicscoveryDetailsList extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_KEY = "DicscoveryDetailsList";
    /**
     * Passed as detailType to every fragment. Any value other than INFORMATIONS_TYPE,
     * BEGINNER_TYPE included, is shown as beginner content.
     */
    public static final int INFORMATIONS_TYPE = 1;
    public static final int BEGINNER_TYPE = 2;
    private ViewPager viewPager;
    private DicscoveryDetailFragment[] fragments;
    private FragmentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private int detailType;
    private String beginnerTabTitles[] = {"操作指南", "基础知识", "投资动态"};
    private String informationTabTitles[] = {"财经", "贵金属", "策略"};

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dicscovery_detail_list_layout);
        if (getIntent() != null) {
            detailType = getIntent().getIntExtra(INTENT_KEY, INFORMATIONS_TYPE);
        }
        initActionBar();
    }

    private void initActionBar() {
        ImageView imageView = (ImageView) findViewById(R.id.actionbar_back_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.actionbar_title_center_text);
        textView.setVisibility(View.VISIBLE);
        String actionbarTile = (detailType == INFORMATIONS_TYPE) ? "资讯" : "新手学堂";
        textView.setText(actionbarTile);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.dicscovery_detail_list_vp);
        tabLayout = (TabLayout) findViewById(R.id.dicscovery_tab);
        String[] tabTitles = (detailType == INFORMATIONS_TYPE) ? informationTabTitles :
                beginnerTabTitles;
        for (int i = 0; i < tabTitles.length; ++i) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void initData() {
        fragments = new DicscoveryDetailFragment[3];
        // 0:"操作指南",1:"基础知识",2:"投资动态"
        // 0:"财经",1:"贵金属",2:"策略"
        for (int i = 1; i <= 3; ++i) {
            // Information tabs get categories 1, 2 and 3. Beginner tabs skip 2 and get 1, 3 and 4;
            // for example i = 2 gives tmptype 3.
            int tmptype = i;
            if (detailType != INFORMATIONS_TYPE) {
                tmptype = i > 1 ? i + 1 : i;
            }
            fragments[i - 1] = DicscoveryDetailFragment.newInstance(detailType, tmptype);
        }
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Fixed at 3 to match the fragments array and both tab title lists.
                return 3;
            }

            @Override
            public Fragment getItem(int i) {
                // Returns the prebuilt fragments. FragmentPagerAdapter passes visibility to them
                // through setUserVisibleHint, which starts each list's first load when its page
                // becomes current.
                return fragments[i];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Swiping the pager moves the tab selection, and selecting a tab scrolls the pager to that
        // page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_image:
                finishActivity();
                break;
            default:
                break;
        }
    }
}
