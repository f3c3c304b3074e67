/*
 * Builds the home screen: an action bar, a paged market strip, a banner, live and entry tiles, a
 * dismissible bottom hint, and three tab panels (bills, messages, calendar) under one
 * pull-to-refresh layout. createContentView wires every piece and starts the eager loads. The tab
 * panels share one FrameLayout and are swapped by visibility; messages and calendar load on their
 * first selection. A pull waits 1000 ms and then calls refreshAll, which reloads the market pager
 * and the current tab. The header is closed through refreshHeaderDelayed, either directly or when
 * a presenter reports back through onDataLoaded or onRefreshError. onResume and onHiddenChanged
 * refresh the market data, reload bills if the user changed, and redo the bottom hint.
 */
package com.belrilix.raltafen.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.MarketAdapter;
import com.belrilix.raltafen.bean.BillShowEntity;
import com.belrilix.raltafen.bean.MarketCategoryEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.market.MarketPager;
import com.belrilix.raltafen.home.presenter.BannerPresenter;
import com.belrilix.raltafen.home.presenter.BillListPresenter;
import com.belrilix.raltafen.home.presenter.CalendarPresenter;
import com.belrilix.raltafen.home.presenter.CountDownPresenter;
import com.belrilix.raltafen.home.presenter.LivePresenter;
import com.belrilix.raltafen.home.presenter.LoopPresenter;
import com.belrilix.raltafen.home.presenter.MessagePresenter;
import com.belrilix.raltafen.net.request.BaseRequestView;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.home.KDetailsActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillActivity;
import com.belrilix.raltafen.ui.activity.home.utils.BannerPager;
import com.belrilix.raltafen.ui.activity.home.utils.HorizontalPageLayoutManager;
import com.belrilix.raltafen.ui.activity.home.utils.PageDecoration;
import com.belrilix.raltafen.ui.activity.optional.OptionalAddAcitivity;
import com.belrilix.raltafen.ui.activity.person.PersonHuoDongActivity;
import com.belrilix.raltafen.ui.activity.person.login.LoginActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.util.listener.TabSelectListener;
import com.belrilix.raltafen.widget.BannerCycleView;
import com.belrilix.raltafen.widget.PtrClassicDefaultHeader;
import com.belrilix.raltafen.widget.PtrFrameLayout;
import com.belrilix.raltafen.widget.PtrHandler;
import com.belrilix.raltafen.widget.Tab3SeletorView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, MarketAdapter.OnItemClickListener,
        BaseRequestView.Callback, TabSelectListener {
    private ViewGroup rootView;

    private RelativeLayout actionBar;
    private RelativeLayout bottomHintContainer;
    private ImageView backImage;
    private ImageView bottomHintLeftImg;
    private TextView optionalAddText;
    private TextView bottomHintLeft;
    private TextView bottomHintRight;

    private ImageView liveImage;
    private LivePresenter livePresenter;
    private MarketAdapter marketAdapter;
    private MarketPager marketPager;
    private HorizontalPageLayoutManager layoutManager;
    private PageDecoration pageDecoration;
    private BannerPager snapHelper;
    private BannerCycleView bannerView;
    private BannerPresenter bannerPresenter;
    private LoopPresenter bottomHintPresenter;

    private BillListPresenter showBillPresenter;
    private CalendarPresenter calendarPresenter;
    private MessagePresenter messagePresenter;

    private ViewGroup showBillContainer;
    private ViewGroup calendarContainer;
    private ViewGroup messageContainer;
    private FrameLayout contentContainer;
    private ViewGroup dotContainer;

    private List<MarketCategoryEntity> marketList = new ArrayList<>();
    private RecyclerView marketRecycler;

    private boolean loaded = false;
    /**
     * Set on the first selection of tab 2 (calendarLoaded likewise for tab 3), before loadData
     * runs, so later selections don't load again. A pull refresh reloads messages on its own path.
     */
    private boolean messageLoaded = false;
    private boolean calendarLoaded = false;
    /**
     * Makes the first onResume do nothing beyond stats, since createContentView has just loaded
     * everything and posted updateBottomHint.
     */
    private boolean firstResume = true;
    /**
     * Once the hint's close image is tapped, updateBottomHint stops touching the hint for the rest
     * of this fragment instance's life.
     */
    private boolean bottomHintDismissed = false;

    /**
     * Tab
     */
    private Tab3SeletorView tabSelector;
    /**
     * 1 = bills, 2 = messages, 3 = calendar, as in onTabSelected and refreshAll. It starts on
     * bills, the only list loaded eagerly.
     */
    private int currentTab = 1;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_new, container, false);
        // Posted rather than called, so it runs after initBottomHint below has found the hint
        // views that updateBottomHint uses.
        rootView.post(newResumeRunnable());
        initActionBar();
        initViews();
        initStub();
        initBottomHint();
        return rootView;
    }

    private void initBottomHint() {
        bottomHintContainer = (RelativeLayout) rootView.findViewById(R.id.h2_bottom_hint_container);
        bottomHintLeftImg = (ImageView) rootView.findViewById(R.id.h2_bottom_hint_left_img);
        bottomHintLeft = (TextView) rootView.findViewById(R.id.h2_bottom_hint_left);
        bottomHintRight = (TextView) rootView.findViewById(R.id.h2_bottom_hint_right);
        bottomHintLeftImg.setOnClickListener(this);
        bottomHintContainer.setOnClickListener(this);
        bottomHintRight.setOnClickListener(this);
    }

    private void initStub() {
    }


    private void initActionBar() {
        actionBar = (RelativeLayout) rootView.findViewById(R.id.h2_actionbar);

        rootView.findViewById(R.id.actionbar_title_logo_img).setVisibility(View.VISIBLE);
        backImage = (ImageView) rootView.findViewById(R.id.actionbar_back_image);
        backImage.setImageResource(R.mipmap.actionbar_title_gift);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        optionalAddText = (TextView) rootView.findViewById(R.id.actionbar_title_optional_add_tv2);
        optionalAddText.setVisibility(View.VISIBLE);
        optionalAddText.setOnClickListener(this);
    }


    private void initViews() {
        // The pull layout is set up first, so a presenter load started later in this sequence that
        // calls back into refreshHeaderDelayed finds ptrLayout assigned.
        initPullRefresh();
        initMarketList();
        initContentViews();
        initBanner();
        initBottomPresenter();
        initTabSelector();
        initLiveAndEntries();
        initMarketPresenter();
    }

    PtrFrameLayout ptrLayout;
    PtrClassicDefaultHeader headerView;

    /**
     * Built and loaded in initMarketPresenter, and released in onDestroy.
     */
    public CountDownPresenter marketPresenter;

    private void initMarketPresenter() {
        // The countdown presenter works on the whole root view and loads at once.
        marketPresenter = new CountDownPresenter(getActivity(), rootView);
        marketPresenter.loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Later resumes refresh the market pager, reload bills only when the presenter reports a
        // user change, and recompute the bottom hint.
        if (!firstResume) {
            if (marketPager != null) {
                marketPager.refresh();
            }
            if (currentTab == 1) {
                if (showBillPresenter.isUserChanged()) {
                    // setupFooterAndState runs before loadData here, as it does in refreshAll.
                    showBillPresenter.setupFooterAndState();
                    showBillPresenter.loadData();
                }

            }
            updateBottomHint();

        } else {
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        StatService.onPause(this);
        super.onPause();
        // Stops the market strip's paging. It is also stopped when the fragment is hidden and
        // before a pull refresh.
        snapHelper.stop();
    }

    private void initLiveAndEntries() {
        // These four entry tiles route to onClick by view id.
        rootView.findViewById(R.id.h2_showbill_container).setOnClickListener(this);
        rootView.findViewById(R.id.h2_live_container).setOnClickListener(this);
        rootView.findViewById(R.id.h2_beginner_container).setOnClickListener(this);
        rootView.findViewById(R.id.h2_about_contianer).setOnClickListener(this);

        liveImage = (ImageView) rootView.findViewById(R.id.h2_live_image);
        // The live image is filled by LivePresenter's own load. The tile click opens the live page
        // whether or not that load succeeds.
        livePresenter = new LivePresenter(getActivity(), liveImage);
        livePresenter.loadData();

    }

    private void initTabSelector() {
        tabSelector = (Tab3SeletorView) rootView.findViewById(R.id.h2_shared_tab);
        tabSelector.setOnTabSeletorPotion(this);
    }

    private void initPullRefresh() {
        ptrLayout = (PtrFrameLayout) rootView.findViewById(R.id.h2_ptr);
        headerView = new PtrClassicDefaultHeader(getActivity());
        headerView.setLastUpdateTimeKey(getClass().getName());
        ptrLayout.setHeaderView(headerView);
        ptrLayout.setPtrUIHandler(headerView);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only while the content is scrolled to the top (scrollY 0 or
                // less).
                return content.getScrollY() <= 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // refreshAll runs 1000 ms after the pull begins, and refreshHeaderDelayed adds its
                // own 1000 ms. On the calendar tab, for example, the header closes after 1000 +
                // 1000 = 2000 ms.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshAll();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Reloads the market pager and only the visible tab's list. The header closes directly through
     * refreshHeaderDelayed when there is no presenter or on tab 3. Otherwise it closes through the
     * presenter's callback into onDataLoaded or onRefreshError.
     */
    private void refreshAll() {
        if (marketPager != null) {
            snapHelper.stop();
            marketPager.refresh();
        }
        switch (currentTab) {
            case 1:
                if (showBillPresenter != null) {
                    showBillPresenter.setupFooterAndState();
                    showBillPresenter.loadData();
                } else {
                    refreshHeaderDelayed();
                }
                break;
            case 2:
                if (messagePresenter != null) {
                    // Unlike the lazy first load in onTabSelected, a refresh resets the message
                    // presenter before loading.
                    messagePresenter.reset();
                    messagePresenter.loadData();
                } else {
                    refreshHeaderDelayed();
                }
                break;
            case 3:
                refreshHeaderDelayed();
                break;
            default:
                break;
        }
    }

    public void refreshHeaderDelayed() {
        // Every refresh outcome ends here; it waits 1000 ms before calling refreshComplete.
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.refreshComplete();
            }
        }, 1000);
    }

    private void initBottomPresenter() {
        // The bottom loop presenter works on the whole root view and loads right away.
        bottomHintPresenter = new LoopPresenter(getActivity(), rootView);
        bottomHintPresenter.loadData();

    }

    private void initBanner() {
        bannerView = (BannerCycleView) rootView.findViewById(R.id.h2_banner_view);
        bannerPresenter = new BannerPresenter(getActivity(), bannerView);
        bannerPresenter.loadData();
    }

    private void initMarketList() {
        dotContainer = (ViewGroup) rootView.findViewById(R.id.h2_new_marker_dot);
        marketAdapter = new MarketAdapter(marketList, getActivity());
        marketRecycler = (RecyclerView) rootView.findViewById(R.id.h2_new_marker_recycler);
        marketAdapter.setOnItemClickListener(this);

        // The list is seeded with default categories only when it is empty. A recreated view on
        // the same fragment instance therefore reuses what the list already holds. The same list
        // instance goes to the adapter and to MarketPager.
        if (marketList != null && marketList.size() == 0) {
            marketList.addAll(AppUtil.createMarketCategories());
        }
        marketRecycler.setAdapter(marketAdapter);


        // The snap helper is attached to the recycler before start() and is handed to MarketPager
        // along with the list and adapter.
        snapHelper = new BannerPager();
        layoutManager = new HorizontalPageLayoutManager(1, 3);
        pageDecoration = new PageDecoration(getActivity(), layoutManager);
        marketRecycler.setLayoutManager(layoutManager);
        marketRecycler.addItemDecoration(pageDecoration);
        snapHelper.attach(marketRecycler);
        snapHelper.start();

        marketPager = new MarketPager(getActivity(), marketList, marketAdapter, dotContainer, snapHelper);
    }


    /**
     * Showing the fragment mirrors a later onResume, except that bills reload without
     * setupFooterAndState. Hiding it stops the strip's paging.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (marketPager != null) {
                marketPager.refresh();
            }
            if (currentTab == 1 && showBillPresenter.isUserChanged()) {
                showBillPresenter.loadData();
            }
            updateBottomHint();
        } else {
            snapHelper.stop();
        }
    }

    /**
     * All three tab panels are inflated up front into one FrameLayout and switched by visibility
     * in onTabSelected. Only bills load now; messages and calendar load on first selection. Because
     * they are inflated with a null parent and added without params, their XML root layout params
     * are dropped and FrameLayout's defaults apply.
     */
    private void initContentViews() {
        contentContainer = (FrameLayout) rootView.findViewById(R.id.h2_shared_lv_container);

        showBillContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.h2_content_showbill_layout, null, false);
        showBillPresenter = new BillListPresenter(this, showBillContainer, R.id.h2_content_showbill_listview2);
        showBillPresenter.setCallback(this);
        // Bills load immediately. Their callback to this fragment closes the pull header.
        showBillPresenter.loadData();
        contentContainer.addView(showBillContainer);

        messageContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.home_content_messege_layout, null, false);
        messagePresenter = new MessagePresenter(getActivity(), messageContainer, R.id.home_content_tab_msg_listview);
        // Messages get the same callback but load only from onTabSelected or refreshAll.
        messagePresenter.setCallback(this);
        contentContainer.addView(messageContainer);

        calendarContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.home_content_calendar_layout, null, false);
        // The calendar presenter gets no callback, so refreshAll closes the header itself for tab
        // 3.
        calendarPresenter = new CalendarPresenter(getActivity(), calendarContainer, R.id.home_calendar_livtview);
        contentContainer.addView(calendarContainer);
    }

    @Override
    public void onTabSelected(int tab) {
        this.currentTab = tab;
        // Each case shows one panel and hides the other two; the visibility checks only skip
        // redundant sets. A tab value other than 1 to 3 is stored but changes no panel. For
        // example, selecting 2, then 1, then 2 loads messages once.
        switch (tab) {
            case 1:
                if (showBillContainer.getVisibility() == View.GONE) {
                    showBillContainer.setVisibility(View.VISIBLE);
                }
                if (calendarContainer.getVisibility() == View.VISIBLE) {
                    calendarContainer.setVisibility(View.GONE);
                }
                if (messageContainer.getVisibility() == View.VISIBLE) {
                    messageContainer.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (showBillContainer.getVisibility() == View.VISIBLE) {
                    showBillContainer.setVisibility(View.GONE);
                }
                if (calendarContainer.getVisibility() == View.VISIBLE) {
                    calendarContainer.setVisibility(View.GONE);
                }
                if (messageContainer.getVisibility() == View.GONE) {
                    messageContainer.setVisibility(View.VISIBLE);
                }
                if (!messageLoaded) {
                    messageLoaded = true;
                    messagePresenter.loadData();
                }
                break;
            case 3:
                if (showBillContainer.getVisibility() == View.VISIBLE) {
                    showBillContainer.setVisibility(View.GONE);
                }
                if (calendarContainer.getVisibility() == View.GONE) {
                    calendarContainer.setVisibility(View.VISIBLE);
                }
                if (messageContainer.getVisibility() == View.VISIBLE) {
                    messageContainer.setVisibility(View.GONE);
                }
                if (!calendarLoaded) {
                    calendarLoaded = true;
                    calendarPresenter.loadData();
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores positions out of range and categories whose list entry at index 20 is "--.--".
        // The detail screen receives entry 5 as "category".
        if (marketList != null && marketList.size() > 0 && position < marketList.size()
                && (!marketList.get(position).getList().get(20).equals("--.--"))
                ) {
            Intent i = new Intent(getActivity(), KDetailsActivity.class);
            i.putExtra("category", marketList.get(position).getList().get(5));
            // Started through the host activity with KLINE_DETAILS_REQUEST, so the result goes to the
            // activity's onActivityResult, not to this fragment's.
            getActivity().startActivityForResult(i, RaltafenActivity.KLINE_DETAILS_REQUEST);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 reads a BillShowEntity under "hasChange" from the data intent; a null
        // intent is skipped.
        if (requestCode == 11 && data != null) {
            showBillPresenter.updateBill((BillShowEntity) data.getSerializableExtra("hasChange"));
        }
    }

    @Override
    public void onClick(View v) {
        // The casts below require the host to be a BaseActivity, and a RaltafenActivity for the
        // hint's right button.
        switch (v.getId()) {
            case R.id.h2_bottom_hint_left_img: {
                // Dismissal is sticky: from now on updateBottomHint skips all its work.
                bottomHintDismissed = true;
                if (bottomHintContainer.getVisibility() == View.VISIBLE) {
                    bottomHintContainer.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.h2_bottom_hint_right: {
                // The right button's text was set by updateBottomHint. The login label opens
                // LoginActivity, and any other text calls the host's setNavButtonCheckPosition.
                if (bottomHintRight.getText().equals(getActivity().getString(R.string.home_bottom_hint_login))) {
                    ((BaseActivity) getActivity()).startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    ((RaltafenActivity) getActivity()).setNavButtonCheckPosition();
                }
            }
            break;
            case R.id.h2_beginner_container: {
                Intent intent = new Intent(getActivity(), X5WebActivity.class);
                intent.putExtra("uri", ApiUrls.newbieGuideUrl());
                intent.putExtra("title", "新手进阶");
                startActivity(intent);
                break;
            }
            case R.id.h2_live_container: {
                // The token stays null when there is no user or the user has no token, and
                // ApiUrls.liveUrl receives it either way.
                String token = null;
                if (RaltaFenApplication.getCurrentUser() != null) {
                    if (RaltaFenApplication.getCurrentUser().getToken() != null) {
                        token = RaltaFenApplication.getCurrentUser().getToken();
                    }
                }
                Intent intent = new Intent(getActivity(), X5WebActivity.class);
                intent.putExtra("uri", ApiUrls.liveUrl(token));
                intent.putExtra("title", "直播");
                startActivity(intent);
                break;
            }
            case R.id.h2_showbill_container: {
                startActivity(new Intent(getActivity(), ShowBillActivity.class));
            }
            break;
            case R.id.h2_about_contianer: {
                Intent intent = new Intent(getActivity(), X5WebActivity.class);
                intent.putExtra("uri", ApiUrls.aboutUrl());
                intent.putExtra("title", "关于示例公司");
                startActivity(intent);
                break;
            }
            case R.id.actionbar_back_image: {
                ((BaseActivity) getActivity()).startActivity(PersonHuoDongActivity.class, null);
            }
            break;
            case R.id.actionbar_title_optional_add_tv2: {
                ((BaseActivity) getActivity()).startActivity(OptionalAddAcitivity.class, null);
            }
            break;
        }
    }

    /**
     * Wraps updateBottomHint for the post in createContentView.
     */
    private Runnable newResumeRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                updateBottomHint();
            }
        };
    }

    /**
     * Unless the hint was dismissed, it is hidden for a user whose isOpen is true. It is shown
     * with the open texts for a user who is not open, and with the login texts when there is no
     * user. The container null check covers calls made before initBottomHint has run.
     */
    private void updateBottomHint() {
        if (!bottomHintDismissed) {
            if (RaltaFenApplication.getCurrentUser() != null) {
                if (RaltaFenApplication.getCurrentUser().isOpen()) {
                    if (bottomHintContainer != null) {
                        if (bottomHintContainer.getVisibility() == View.VISIBLE) {
                            bottomHintContainer.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (bottomHintContainer != null) {
                        if (bottomHintContainer.getVisibility() == View.GONE) {
                            bottomHintContainer.setVisibility(View.VISIBLE);
                        }
                        bottomHintLeft.setText(getActivity().getString(R.string.home_bottom_hint_open_text));
                        bottomHintRight.setText(getActivity().getString(R.string.home_bottom_hint_open));
                    }
                }
            } else {
                if (bottomHintContainer != null) {
                    if (bottomHintContainer.getVisibility() == View.GONE) {
                        bottomHintContainer.setVisibility(View.VISIBLE);
                    }
                    bottomHintLeft.setText(getActivity().getString(R.string.home_bottom_hint_login_text));
                    bottomHintRight.setText(getActivity().getString(R.string.home_bottom_hint_login));
                }
            }
        }
    }

    @Override
    public void onDataLoaded(String data) {
        refreshHeaderDelayed();
    }

    @Override
    public void onRefreshError(Exception e) {
        // Shows a short toast, then closes the header the same way a successful load does.
        ToastUtils.showShort("刷新异常");
        refreshHeaderDelayed();
    }


    @Override
    public void onDestroy() {
        // Releases the message, bill and countdown presenters before super.onDestroy. The null
        // checks cover a fragment destroyed before its view was built.
        if (messagePresenter != null) {
            messagePresenter.release();
        }
        if (showBillPresenter != null) {
            showBillPresenter.release();
        }
        if (marketPresenter != null) {
            marketPresenter.release();
        }
        super.onDestroy();
    }

}
