/*
 * Hosts the trade tab: a three-page ViewPager (buy/sell, holdings, transfer) kept in step with a
 * three-button RadioGroup. Checking a button moves the pager, and a page change checks the
 * matching button; the loop stops because re-selecting the current item or button does nothing.
 * Per-second polling is started for the visible page when the tab resumes or is shown, and stopped
 * when it pauses or is hidden. A TradeReceiver, built in onCreate and registered in onResume,
 * handles a broadcast that switches to the buy/sell page and picks a ware.
 */
package com.belrilix.raltafen.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.raltafen.util.AppUtil;
import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.WareNames;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.transaction.bigleg.BaseTradeFragment;
import com.belrilix.raltafen.ui.activity.transaction.bigleg.TransferTabFragment;
import com.belrilix.raltafen.ui.activity.transaction.hold.HoldFragment;
import com.belrilix.raltafen.ui.activity.transaction.bigleg.BuySellFragmentNew;
import com.tencent.bugly.crashreport.CrashReport;

public class TradeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private View rootView;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private TradeReceiver receiver;
    private BuySellFragmentNew buySellFragment;
    private HoldFragment holdFragment;
    private TransferTabFragment bigLegFragment;
    /**
     * Set once in onCreate from AppUtil.isFirstBuyGuide(); cleared after the guide image is first
     * shown on page 0.
     */
    private boolean showGuide = false;

    /**
     * 当前显示的页面
     */
    private int currentPage = 1;

    public static Fragment newInstance() {
        return new TradeFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trade, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Loads ware data on every attach, before the view is created.
        WareNames.loadWare(context);
    }

    private void initViews() {
        TextView titleText = (TextView) rootView.findViewById(R.id.actionbar_title_center_text);
        TextView titleCS = (TextView) rootView.findViewById(R.id.actionbar_title_optional_add_tv);
        titleCS.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(R.string.transact));
        titleCS.setText(getResources().getString(R.string.customer_server));

        viewPager = (ViewPager) rootView.findViewById(R.id.transact_fg_pager);
        // A limit of 3 exceeds the two other pages, so all three child fragments stay alive while
        // the pager exists.
        viewPager.setOffscreenPageLimit(3);
        buySellFragment = new BuySellFragmentNew();
        holdFragment = new HoldFragment();
        bigLegFragment = new TransferTabFragment();
        // getChildFragmentManager keeps the pages inside this fragment's lifecycle instead of the
        // activity's.
        viewPager.setAdapter(new TradePagerAdapter(getChildFragmentManager()));

        viewPager.addOnPageChangeListener(this);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.trade_radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        // Checking the second button calls onCheckedChanged, which moves the pager to page 1.
        radioGroup.check(R.id.radio_button_2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Records the page for refreshData; switching pages here does not start or stop polling by
        // itself.
        currentPage = position;
        switch (position) {
            case 0:
                if (showGuide) {
                    showGuide = false;
                    ((RaltafenActivity)getActivity()).showFistTishiImage(R.mipmap.trade_buy_guide_image);
                }
                radioGroup.check(R.id.radio_button_1);
                break;
            case 1:
                radioGroup.check(R.id.radio_button_2);
                break;
            case 2:
                radioGroup.check(R.id.radio_button_3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * RadioGroup OnCheckedChangeListener回调函数
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_button_1:
                // Buttons 1, 2 and 3 map to pages 0, 1 and 2; the pager then calls onPageSelected,
                // which re-checks the same button and stops there.
                viewPager.setCurrentItem(0);
                break;
            case R.id.radio_button_2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.radio_button_3:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrilix.raltafen.TRADE_TAB");
        // receiver was created in onCreate, which runs earlier, so it is never null here.
        getActivity().registerReceiver(receiver, filter);
        LogUtil.logErrorWithTag("bigleg", "onResume - - 注册广播");
        StatService.onResume(this);
        super.onResume();
        // A resumed but hidden tab starts no polling; onHiddenChanged starts it later when the tab
        // is shown.
        if (!isHidden()) {
            refreshData(false);
        }
    }




    /**
     * 主窗体显示状态改变是执行的相关函数
     *
     * @param hidden true : 页面Hidden状态
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.logErrorWithTag("bigleg", getClass().getName() + " onHiddenChanged() : " + hidden);
        // Passes hidden straight through: hidden stops polling, visible restarts it for
        // currentPage.
        refreshData(hidden);
    }




    /**
     * 刷新数据
     *
     * @param hidden true: fragment隐藏
     */
    private void refreshData(boolean hidden) {
        // Stopping covers both pollers regardless of the current page.
        if (hidden) {
            //隐藏页面逻辑--停止数据刷新机制
            buySellFragment.stopData();
            holdFragment.stopData();
        } else {
            //展示页面逻辑
            switch (currentPage) {
                case 0:
                    buySellFragment.getDataEverySecond();
                    break;
                case 1:
                    holdFragment.getDataEverySecond();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        StatService.onPause(this);
        super.onPause();
        // Runs after super.onPause so polling stops whenever the tab leaves the foreground.
        refreshData(true);
    }

    public void setCurrentTab(int index) {
        // Index 0 to 2; the pager then calls onPageSelected, which checks the matching button.
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showGuide = AppUtil.isFirstBuyGuide();
        // Created here, before onResume registers it and onDestroy unregisters it.
        receiver = new TradeReceiver();
    }

    /**
     * 切换交易页签并选择品种的广播
     */
    class TradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A tab value of 1 checks radio_button_1, which moves the pager to page 0, the
                // buy/sell page. Any other value, including a missing extra (-1), changes nothing.
                int tab = intent.getIntExtra("tab", -1);
                String ware = intent.getStringExtra("ware");
                if (TextUtils.isEmpty(ware)) {
                    // An empty or missing ware extra falls back to "AG".
                    ware = "AG";
                }
                if (tab == 1) {
                    radioGroup.check(R.id.radio_button_1);
                    buySellFragment.onWareSelect(ware);
                }
            } catch (Exception e) {
                // Any exception is reported to the crash service instead of reaching the broadcast
                // thread.
                CrashReport.postCatchedException(e);
            }
        }
    }

    public class TradePagerAdapter extends FragmentPagerAdapter {

        public TradePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initViews. FragmentPagerAdapter only calls getItem
            // when no fragment for that position is already in the manager.
            BaseTradeFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = buySellFragment;
                    break;
                case 1:
                    fragment = holdFragment;
                    break;
                case 2:
                    fragment = bigLegFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, so getItem is only called with 0, 1 or 2 and the null default
            // is never returned.
            return 3;
        }
    }
}
