/*
 * Hosts the two fee pages, CapitalView and GoldLoanView, as tabs over a ViewPager. Pages load
 * lazily. The first page is initialised when the views are built, and the second when it is first
 * selected. Each view's onInit loads only on its first call. The action bar's back button finishes
 * the activity. Its optional text button opens an explanation page in X5WebActivity.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.finance;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.ViewPagerAdapter;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;

import java.util.ArrayList;
import java.util.List;

public class FinanceActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CapitalView capitalView;
    private GoldLoanView goldLoanView;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.finance_activity);
    }

    @Override
    protected void initViews() {
        initActionBar();

        tabLayout = (TabLayout) findViewById(R.id.finance_tab);
        capitalView = new CapitalView(this);
        goldLoanView = new GoldLoanView(this);
        List<View> viewList = new ArrayList<>();
        // The pager holds only the root views. This activity keeps the view objects themselves so
        // it can call onInit on them.
        viewList.add(capitalView.getRootView());
        viewList.add(goldLoanView.getRootView());
        List<String> titleList = new ArrayList<>();
        titleList.add("融资费");
        titleList.add("融货费");
        // Titles pair with views by index, so both lists must keep the same order.
        ViewPagerAdapter adapter = new ViewPagerAdapter(viewList, titleList);
        viewPager = (ViewPager) findViewById(R.id.finance_viewpager);
        viewPager.setAdapter(adapter);
        // Builds the tabs from the pager's page titles and keeps tab selection and paging in step.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Calling onInit on every selection reloads nothing after the first time, because
                // each view guards its load with a flag.
                if (position == 0) {
                    capitalView.onInit();
                } else if (position == 1){
                    goldLoanView.onInit();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // onPageSelected does not fire for the page shown at start, so page 0 is loaded here
        // explicitly.
        capitalView.onInit();  //默认加载选中版块
    }

    private void initActionBar() {
        ImageView back = (ImageView) findViewById(R.id.actionbar_back_image);
        TextView title = (TextView) findViewById(R.id.actionbar_title_center_text);
        TextView optional = (TextView) findViewById(R.id.actionbar_title_optional_add_tv);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        optional.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        optional.setOnClickListener(this);
        title.setText("融资/融货费");
        optional.setText("说明");
        // Removes any compound drawables so the button shows only its "说明" text.
        optional.setCompoundDrawables(null, null, null, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_image:
                finishActivity();
                break;

            case R.id.actionbar_title_optional_add_tv:
                // X5WebActivity receives the page address under "uri" and its heading under
                // "title".
                Intent intent = new Intent(context, X5WebActivity.class);
                intent.putExtra("uri", "http://app.trading.example/?r=show/rzrhshuoming");
                intent.putExtra("title", "融资融货说明");
                startActivity(intent);
                break;
        }
    }
}
