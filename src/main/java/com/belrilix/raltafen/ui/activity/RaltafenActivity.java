/*
 * Main screen with five tabs chosen through a RadioGroup. onCheckedChanged hides every added
 * fragment in one transaction, then shows the fragment for the checked tab, or creates it and adds
 * it to main_fg_container. The trade tab needs a logged-in user. Without one it starts
 * LoginActivity for TURN_LOGIN, and onActivityResult either puts in the trade fragment that
 * matches the account's open, password and gesture state or re-checks the previous tab. The single
 * tradeFragment field holds different fragment classes and is replaced by remove-and-add. Setup
 * also initialises the KF5 SDK user, schedules an update check and follows the "guide" extra.
 */
package com.belrilix.raltafen.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.kf5sdk.api.CallBack;
import com.kf5sdk.init.KF5SDKConfig;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.account.request.UpdateManager;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.home.KDetailsActivity;
import com.belrilix.raltafen.ui.activity.person.login.LoginActivity;
import com.belrilix.raltafen.ui.activity.person.login.RegisterActivity;
import com.belrilix.raltafen.ui.fragment.DiscoveryFragment;
import com.belrilix.raltafen.ui.fragment.GestureLockFragment;
import com.belrilix.raltafen.ui.fragment.HomeFragment;
import com.belrilix.raltafen.ui.fragment.OptionalFragment;
import com.belrilix.raltafen.ui.fragment.PersonFragment;
import com.belrilix.raltafen.ui.fragment.TradeFragment;
import com.belrilix.raltafen.ui.fragment.TradeLoginFragment;
import com.belrilix.raltafen.ui.fragment.TradeOpenFragment;
import com.raltafen.util.AppUtil;
import com.raltafen.util.CipherUtil;
import com.raltafen.util.LogUtil;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;

public class RaltafenActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener {
    /**
     * Request codes for onActivityResult, plus CODE_FOR_WRITE_PERMISSION for
     * onRequestPermissionsResult. Each switch picks one branch per value, so the values 1 to 6
     * must stay distinct.
     */
    public static final int TURN_LOGIN = 0x1;
    public static final int TURN_OPEN = 0X2;
    public static final int TURN_IDENTITY = 0X3;
    public static final int TURN_GESTURE = 0X4;
    public static final int CODE_FOR_WRITE_PERMISSION = 0X5;//权限申请自定义码
    public static final int KLINE_DETAILS_REQUEST = 0X6;//K线详情请求码
    private RadioGroup navRadioGroup;
    private FragmentManager fragmentManager;
    /**
     * Nav button of the last tab that onCheckedChanged showed. onActivityResult re-checks it when
     * login did not complete, so the bar leaves the trade tab.
     */
    private RadioButton lastCheckedButton;
    private View homeLayout;

    // tab fragments
    private Fragment homeFragment;
    private Fragment marketFragment;
    private Fragment tradeFragment;
    private Fragment accountFragment;
    private Fragment settingsFragment;
    /**
     * A value of -1 means no sub-tab is pending. A K-line result sets it to 0, and
     * showTradeFragment resets it to -1 once a trade token is present.
     */
    private int pendingTradePosition = -1;
    /**
     * Written by the KF5 SDK callbacks. It stays false until a callback reports success.
     */
    public boolean isKF5Login = false;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        // Must be set before initNavBar, because checking the first tab there fires
        // onCheckedChanged, which begins a transaction at once.
        fragmentManager = getSupportFragmentManager();

        initUserInfo();

        initListeners();
        // Checking raltafen_button_0 adds HomeFragment right away through onCheckedChanged.
        initNavBar();

        // Posting on the content view runs the update check on the UI thread 1000 ms later,
        // outside onCreate.
        getWindow().getDecorView().findViewById(android.R.id.content)
                .postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        UpdateManager.getInstance(RaltafenActivity.this)
                                .checkUpdate(1);
                    }
                }, 1000);

        // The extra is read after initNavBar has added the home tab, so the login or register
        // screen opens on top of it. Any other value leaves the main screen as it is.
        Intent intent = getIntent();
        if (intent != null) {
            String guideString = intent.getStringExtra("guide");
            if (!TextUtils.isEmpty(guideString)) {
                if (guideString.equals("login")) {
                    startActivity(new Intent(RaltafenActivity.this, LoginActivity.class));
                } else if (guideString.equals("register")) {
                    startActivity(new Intent(RaltafenActivity.this, RegisterActivity.class));
                }
            }
        }
    }

    private void initNavBar() {
        homeLayout = findViewById(R.id.main_home_layout);
        navRadioGroup = (RadioGroup) findViewById(R.id.main_nav_rg_container);
        navRadioGroup.setOnCheckedChangeListener(this);
        RadioButton radioButton = (RadioButton) navRadioGroup
                .findViewById(R.id.raltafen_button_0);
        radioButton.setChecked(true);
    }

    /**
     * Checking button 2 runs onCheckedChanged for the trade tab, including its login check. If the
     * button is already checked, the group reports no change and nothing is redrawn.
     */
    public void setNavButtonCheckPosition() {
        LogUtil.logErrorWithTag("bigleg", "setCheck");
        RadioButton radioButton = (RadioButton) navRadioGroup
                .findViewById(R.id.raltafen_button_2);
        radioButton.setChecked(true);
    }

    /**
     * Only position 2 is acted on; any other value leaves the nav bar unchanged.
     */
    public void setNavPosition(int position) {
        if (position == 2) {
            RadioButton radioButton = (RadioButton) navRadioGroup
                    .findViewById(R.id.raltafen_button_2);
            radioButton.setChecked(true);
        }
    }

    private void initListeners() {

    }

    public void initUserInfo() {
        // The init reports its result through the callback rather than a return value, so
        // isKF5Login can still be false for some time after this call.
        KF5SDKConfig.INSTANCE.init(RaltaFenApplication.getApplication(), AppUtil.createUserInfo(), new CallBack() {
            @Override
            public void onSuccess(String data) {
                isKF5Login = true;
            }

            @Override
            public void onFailure(String message) {
                isKF5Login = false;
            }
        });
    }

    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press shows a toast and stores the time. A second press within 2000 ms
            // exits: presses at t=0 and t=1500 differ by 1500, which is not over 2000. The stored
            // "tbs_x5" boolean picks the exit path: false kills the process, true calls
            // System.exit(0). Returning true stops the default back handling either way.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showShort("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                if (!PrefsHelper.getInstance(getApplicationContext())
                        .getBooleanOrDefault("tbs_x5", false)) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands results of fragment requests (HomeFragment's post detail, 11) on to the fragment.
        super.onActivityResult(requestCode, resultCode, data);
        // TURN_LOGIN tree: no current user means the login did not complete. For a logged-in user
        // with an open account, a non-empty decoded trade password together with a gesture gives
        // GestureLockFragment, and otherwise TradeLoginFragment. An account that is not open gives
        // TradeOpenFragment. Unlike showTradeFragment, this tree does not look at the trade token.
        switch (requestCode) {
            case TURN_LOGIN:
                UserBean userBean = RaltaFenApplication.getCurrentUser();
                boolean loggedIn = userBean != null;
                if (loggedIn) {
                    // is logined to refresh or change
                    if (RaltaFenApplication.isOpen()) {
                        String passString = PrefsHelper.getInstance(
                                RaltaFenApplication.getApplication()).getString(
                                "tran_pass_key");
                        if (!TextUtils.isEmpty(CipherUtil.decode(passString))) {
                            if (RaltaFenApplication.getCurrentUser().isGesture()) {
                                // user is login and set gesture
                                changeTradeFragment(GestureLockFragment
                                        .newInstance());
                            } else {
                                changeTradeFragment(TradeLoginFragment
                                        .newInstance());
                            }
                        } else {
                            changeTradeFragment(TradeLoginFragment.newInstance());
                        }
                    } else {
                        changeTradeFragment(TradeOpenFragment.newInstance());// 登录后跳转到开户页面
                    }
                } else {
                    // At this point button 2 is still checked from the user's tap. Checking the
                    // saved button is therefore a real change, and onCheckedChanged shows that
                    // tab.
                    lastCheckedButton.setChecked(true);
                }
                break;
            case TURN_OPEN:
                UserBean bean = RaltaFenApplication.getCurrentUser();
                // TradeFragment is put in only when the account reports signing as done. Otherwise
                // the current trade fragment stays.
                if (bean.isSignOk()) {
                    changeTradeFragment(TradeFragment.newInstance());
                }
                break;
            case TURN_IDENTITY:
                ToastUtils.showShort("登录南交所的回调");
                break;
            case TURN_GESTURE:

                break;
            case KLINE_DETAILS_REQUEST://k线结束请求

                // FLAG_JUMP_TRADE switches to the trade tab with its first sub-tab selected.
                if (resultCode == KDetailsActivity.FLAG_JUMP_TRADE) {
                    pendingTradePosition = 0;// 切换到交易页第一个标签
                    // Checking button 2 runs onCheckedChanged and then showTradeFragment, where
                    // the pending 0 selects the first sub-tab if a TradeFragment is being reused.
                    setNavPosition(2);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Uses its own transaction: it hides all fragments, removes the old trade fragment if it is
     * added, then adds the new one. It does not touch the nav bar. commitAllowingStateLoss does
     * not throw if the activity state was already saved.
     */
    public void changeTradeFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);

        if (tradeFragment != null && tradeFragment.isAdded()) {
            transaction.remove(tradeFragment);
        }

        tradeFragment = fragment;
        transaction.add(R.id.main_fg_container, tradeFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The trade case never sets position, so after the trade tab is shown, lastCheckedButton
        // points at child 0.
        int position = 0;
        if (checkedId == R.id.raltafen_button_2) {
            UserBean userBean = RaltaFenApplication.getCurrentUser();
            // The early return builds no transaction and leaves lastCheckedButton unchanged.
            // Button 2 stays checked until onActivityResult handles TURN_LOGIN.
            if (userBean == null) {
                startActivityForResult(new Intent(this, LoginActivity.class),
                        TURN_LOGIN);
                return;
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        switch (checkedId) {
            case R.id.raltafen_button_0:
                position = 0;
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                    transaction.add(R.id.main_fg_container, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                break;
            case R.id.raltafen_button_1:
                position = 1;
                if (marketFragment == null) { // 行情页
                    marketFragment = OptionalFragment.newInstance();
                    transaction.add(R.id.main_fg_container, marketFragment);
                } else {
                    transaction.show(marketFragment);
                }
                // The overlay is shown whenever AppUtil reports the first visit to this tab, and
                // it appears over whatever fragment is shown.
                if (AppUtil.isFirstOptionalGuide()) {
                    showFistTishiImage(R.mipmap.optional_guide_image);
                }
                break;
            case R.id.raltafen_button_2:
                /*
                 * 未开户则显示开户页面；
                 * 已开户且存在交易token则显示交易页面；
                 * 否则已设置交易密码和手势的显示手势解锁页面，其余显示交易登录页面。
                 * */
                showTradeFragment(transaction);
                break;
            case R.id.raltafen_button_3:
                position = 3;
                if (accountFragment == null) {
                    accountFragment = DiscoveryFragment.newInstance();
                    transaction.add(R.id.main_fg_container, accountFragment);
                } else {
                    transaction.show(accountFragment);
                }
                break;
            case R.id.raltafen_button_4:
                position = 4;
                if (settingsFragment == null) {
                    settingsFragment = PersonFragment.newInstance();
                    transaction.add(R.id.main_fg_container, settingsFragment);
                } else {
                    transaction.show(settingsFragment);
                }
                break;
            default:
                break;
        }
        // This relies on the radio buttons being direct children of the group in tab order, at
        // indexes 0 to 4.
        lastCheckedButton = (RadioButton) navRadioGroup.getChildAt(position);
        transaction.commitAllowingStateLoss();
    }

    private void showTradeFragment(FragmentTransaction transaction) {
        // Called only from onCheckedChanged, after it has checked that a current user exists.
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user.isSignOk()) { // 已开户
            String tradeToken = user.getTradeToken();
            if (!TextUtils.isEmpty(tradeToken)) {
                if (tradeFragment == null) {
                    tradeFragment = TradeFragment.newInstance();
                    transaction.add(R.id.main_fg_container, tradeFragment);
                } else {
                    transaction.show(tradeFragment);
                    // A sub-tab is chosen only when an existing TradeFragment is reused. A newly
                    // added TradeFragment gets no setCurrentTab call, but pendingTradePosition is
                    // reset in both cases.
                    if (tradeFragment instanceof TradeFragment) {
                        if (pendingTradePosition == 0) {
                            ((TradeFragment) tradeFragment).setCurrentTab(0);
                        } else if (pendingTradePosition == 1) {
                            ((TradeFragment) tradeFragment).setCurrentTab(1);
                        }
                    }
                }
                pendingTradePosition = -1;
            } else {// 获取交易token页面
                String passString = PrefsHelper.getInstance(
                        RaltaFenApplication.getApplication()).getString(
                        "tran_pass_key");
                // A non-empty decoded value under "tran_pass_key" counts as a saved trade
                // password.
                if (!TextUtils.isEmpty(CipherUtil.decode(passString))) {
                    if (RaltaFenApplication.getCurrentUser().isGesture()) {
                        // user is login and set gesture
                        if (tradeFragment == null) {
                            tradeFragment = GestureLockFragment.newInstance();
                            transaction.add(
                                    R.id.main_fg_container, tradeFragment);
                        } else {
                            // Each branch below either shows the current fragment when it is
                            // already the needed class, or removes it and adds a new one, so the
                            // container holds one trade-area fragment at a time.
                            if (tradeFragment instanceof GestureLockFragment)
                                transaction.show(tradeFragment);
                            else {
                                transaction.remove(tradeFragment);
                                tradeFragment = GestureLockFragment.newInstance();
                                transaction.add(
                                        R.id.main_fg_container, tradeFragment);
                            }
                        }
                    } else {
                        if (tradeFragment == null) {
                            tradeFragment = TradeLoginFragment.newInstance();
                            transaction.add(
                                    R.id.main_fg_container, tradeFragment);
                        } else {
                            if (tradeFragment instanceof TradeLoginFragment)
                                transaction.show(tradeFragment);
                            else {
                                transaction.remove(tradeFragment);
                                tradeFragment = TradeLoginFragment.newInstance();
                                transaction.add(
                                        R.id.main_fg_container, tradeFragment);
                            }
                        }
                    }
                } else {
                    if (tradeFragment == null) {
                        tradeFragment = TradeLoginFragment.newInstance();
                        transaction.add(R.id.main_fg_container, tradeFragment);
                    } else {
                        if (tradeFragment instanceof TradeLoginFragment)
                            transaction.show(tradeFragment);
                        else {
                            transaction.remove(tradeFragment);
                            tradeFragment = TradeLoginFragment.newInstance();
                            transaction.add(
                                    R.id.main_fg_container, tradeFragment);
                        }
                    }
                }
            }
        } else {
            if (tradeFragment == null) {
                tradeFragment = TradeOpenFragment.newInstance();
                transaction.add(R.id.main_fg_container, tradeFragment);
            } else {
                if (tradeFragment instanceof TradeOpenFragment)
                    transaction.show(tradeFragment);
                else {
                    transaction.remove(tradeFragment);
                    tradeFragment = TradeOpenFragment.newInstance();
                    transaction.add(R.id.main_fg_container, tradeFragment);
                }
            }
        }
    }

    /**
     * Only fragments that are already added are hidden, because hide on a fragment that is not
     * added would have nothing to act on in this transaction.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (homeFragment != null && homeFragment.isAdded()) {
            transaction.hide(homeFragment);
        }
        if (marketFragment != null && marketFragment.isAdded()) {
            transaction.hide(marketFragment);
        }
        if (tradeFragment != null && tradeFragment.isAdded()) {
            transaction.hide(tradeFragment);
        }
        if (accountFragment != null && accountFragment.isAdded()) {
            transaction.hide(accountFragment);
        }
        if (settingsFragment != null && settingsFragment.isAdded()) {
            transaction.hide(settingsFragment);
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 为权限回调状态
        switch (requestCode) {
            case CODE_FOR_WRITE_PERMISSION:
                // 判断权限集合与回调状态
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UpdateManager.getInstance(RaltafenActivity.this).downloadAndInstall();
                }
                break;
            default:
                // A fragment's own request (PersonFragment's CALL_PHONE) goes back to that fragment.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, focus moves to homeLayout before the event is dispatched, which
        // takes focus away from whatever view held it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!homeLayout.isFocused()) {
                homeLayout.requestFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 显示第一次进入自选页的引导图片
    public void showFistTishiImage(int resid) {
        // Each call shows the overlay, sets its image, aligns the close view to the parent's left,
        // and sets a fresh click listener that hides the overlay.
        final RelativeLayout guideTishiContainerLayout = (RelativeLayout) findViewById(R.id.guide_tishi_container);
        guideTishiContainerLayout.setVisibility(View.VISIBLE);
        ImageView tishiImageView = (ImageView) guideTishiContainerLayout
                .findViewById(R.id.guide_tishi_image);
        tishiImageView.setImageResource(resid);

        ImageView xxImageView = (ImageView) guideTishiContainerLayout
                .findViewById(R.id.guide_tishi_xx);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) xxImageView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        xxImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (guideTishiContainerLayout.getVisibility() == View.VISIBLE) {
                    guideTishiContainerLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
