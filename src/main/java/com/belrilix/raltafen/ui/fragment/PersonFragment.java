/*
 * Builds the personal-center tab: it inflates the layout, binds its views and sends each tap to a
 * login screen, an account page, a web page or a customer-service dialog, depending on the current
 * user. initGiftView runs before setListeners because setListeners registers a listener on the
 * title-bar image that initGiftView finds. onResume and onHiddenChanged run the same header update
 * (avatar, nickname text, open-account label) from RaltaFenApplication.getCurrentUser(). The
 * phone-call path asks for the CALL_PHONE permission with request code 110 and finishes in
 * onRequestPermissionsResult. The service dialog is built on first use and kept in kefuDialog.
 */
package com.belrilix.raltafen.ui.fragment;

import android.Manifest.permission;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.kf5sdk.init.KF5SDKConfig;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.account.request.UserInfoLoader;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.open.OpenAccountForInfo;
import com.belrilix.raltafen.ui.activity.person.PersonAccountActivity;
import com.belrilix.raltafen.ui.activity.person.PersonAssetsActivity;
import com.belrilix.raltafen.ui.activity.person.PersonDongTaiActivity;
import com.belrilix.raltafen.ui.activity.person.PersonHongBaoActivity;
import com.belrilix.raltafen.ui.activity.person.PersonHuoDongActivity;
import com.belrilix.raltafen.ui.activity.person.PersonMessage;
import com.belrilix.raltafen.ui.activity.person.PersonSettingActivity;
import com.belrilix.raltafen.ui.activity.person.information.NanInformationActivity;
import com.belrilix.raltafen.ui.activity.person.login.LoginActivity;
import com.raltafen.util.ImageLoader;
import com.raltafen.util.ToastUtils;

/**
 * The "me" tab. Every tappable view, including the two buttons inside the service dialog, routes
 * to onClick by view id. Login state is read from RaltaFenApplication.getCurrentUser() on each
 * click rather than cached, so a login finished elsewhere takes effect on the next tap.
 */
public class PersonFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated once in createContentView. Every findViewById in initGiftView and initViews goes
     * through it, so those methods only work after inflation.
     */
    private View rootView;
    private LinearLayout msgCenterLayout;
    private static final String TAG = PersonFragment.class.getSimpleName();
    private LinearLayout kefuLayout;
    /**
     * Null until getKefuDialog first runs, then reused for every later show and cancel.
     */
    private Dialog kefuDialog;
    private ImageView giftImage;
    private LinearLayout giftContainer;
    private ImageView headImage;
    private TextView loginText;
    private RelativeLayout njsLayout;
    private RelativeLayout dongtaiLayout;
    private RelativeLayout recommendLayout;
    private RelativeLayout activityLayout;
    private RelativeLayout helpLayout;
    private TextView njsOpenText;

    public static Fragment newInstance() {
        return new PersonFragment();
    }


    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_person, container, false);
        // Must come before setListeners, which calls giftImage.setOnClickListener; in the other
        // order giftImage would still be null there.
        initGiftView();
        initViews();
        setListeners();
        return rootView;
    }


    private void initViews() {
        msgCenterLayout = (LinearLayout) rootView.findViewById(R.id.person_msgcenter_view);
        kefuLayout = (LinearLayout) rootView.findViewById(R.id.person_kefu_view);
        helpLayout = (RelativeLayout) rootView.findViewById(R.id.person_content_item_help);
        dongtaiLayout = (RelativeLayout) rootView.findViewById(R.id.person_content_item_dongtai);
        giftContainer = (LinearLayout) rootView.findViewById(R.id.person_gitf_container);
        // Kept only as a local because it never changes state; its click listener is set here
        // instead of in setListeners.
        View gengGaiInfoLayout = rootView.findViewById(R.id.person_content_item_genggai);
        activityLayout = (RelativeLayout) rootView.findViewById(R.id.person_content_item_huodong);
        headImage = (ImageView) rootView.findViewById(R.id.person_head);
        loginText = (TextView) rootView.findViewById(R.id.person_content_login);
        njsLayout = (RelativeLayout) rootView.findViewById(R.id.person_content_item_njs);
        recommendLayout = (RelativeLayout) rootView.findViewById(R.id.person_content_item_tuijian);
        njsOpenText = (TextView) rootView.findViewById(R.id.person_content_item_njs_kaihu);

        gengGaiInfoLayout.setOnClickListener(this);
    }



    private void setListeners() {
        msgCenterLayout.setOnClickListener(this);
        giftContainer.setOnClickListener(this);
        activityLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        loginText.setOnClickListener(this);
        njsLayout.setOnClickListener(this);
        giftImage.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        njsOpenText.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);

        helpLayout.setOnClickListener(this);
        dongtaiLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matches on the tapped view's id; an id with no case falls through and does nothing.
        switch (v.getId()) {
            //设置
            case R.id.actionbar_title_gift_img:
                ((BaseActivity) getActivity()).startActivity(PersonSettingActivity.class, null);
                break;

            //登录
            case R.id.person_content_login:
                ((BaseActivity) getActivity()).startActivity(LoginActivity.class, null);
                break;

            //头像-点击进入个人账户页
            case R.id.person_head:
                ((BaseActivity) getActivity()).startActivity(PersonAccountActivity.class, null);
                break;

            //礼包中心
            case R.id.person_gitf_container:
                // Both a user object and a non-null token are required, so a user whose token is
                // null is sent to login like a logged-out one.
                if (RaltaFenApplication.getCurrentUser() == null || RaltaFenApplication.getCurrentUser().getToken() == null) {
                    ((BaseActivity) getActivity()).startActivity(LoginActivity.class, null);
                } else {
                    ((BaseActivity) getActivity()).startActivity(PersonHongBaoActivity.class, null);
                }
                break;
            //消息中心
            case R.id.person_msgcenter_view:
                // Only checks that a user exists; unlike the gift case, a null token does not
                // block the message page.
                if (RaltaFenApplication.getCurrentUser() != null) {
                    ((BaseActivity) getActivity()).startActivity(PersonMessage.class, null);
                } else {
                    ((BaseActivity) getActivity()).startActivity(LoginActivity.class, null);
                }
                break;

            //客服
            case R.id.person_kefu_view:
                // The first tap builds the dialog; later taps show the same instance.
                getKefuDialog().show();
                break;

            //拿金赏相关操作
            case R.id.person_content_item_njs:
                //点击拿金赏进入拿金赏资产页
                //1.判断当前是否登录
                if (RaltaFenApplication.getCurrentUser() == null) {
                    //未登录，进入登录页
                    ((BaseActivity) getActivity()).startActivity(LoginActivity.class, null);

                } else {
                    // An unsigned account only gets a toast. A signed account with an empty trade
                    // token is sent to nav position 2 of the host, which must be a RaltafenActivity
                    // for this cast.
                    if (!RaltaFenApplication.getCurrentUser().isSignOk()) {
                        // 未开通，提示
                        ToastUtils.showShort("未开通交易账户");
                    } else {
                        //交易令牌为空时进入交易页
                        if (TextUtils.isEmpty(RaltaFenApplication.getCurrentUser().getTradeToken())) {
                            ((RaltafenActivity) getActivity()).setNavPosition(2);
                        } else {
                            ((BaseActivity) getActivity()).startActivity(PersonAssetsActivity.class, null);
                        }
                    }
                }
                break;

            //拿金赏开户操作
            case R.id.person_content_item_njs_kaihu:
                //点击拿金赏开户进入开户页
                //1.判断当前是否登录
                if (RaltaFenApplication.getCurrentUser() == null && !RaltaFenApplication.isLogin()) {
                    //未登录，进入登录页
                    ((BaseActivity) getActivity()).startActivity(LoginActivity.class, null);
                } else {
                    openAccount();
                }
                break;

            //个人信息跟改
            case R.id.person_content_item_genggai:
                //获取用户信息，判断当前用户是否登录
                //1.判断当前是否登录
                if (RaltaFenApplication.getCurrentUser() == null) {
                    //未登录，进入登录页
                    ((BaseActivity) getActivity()).startActivity(LoginActivity.class, null);
                } else {
                    // Same sign check as the trade-account case, but with no trade-token check
                    // afterwards.
                    if (!RaltaFenApplication.getCurrentUser().isSignOk()) {
                        // 未开通，提示
                        ToastUtils.showShort("未开通交易账户");
                    } else {
                        //个人信息更改
                        ((BaseActivity) getActivity()).startActivity(NanInformationActivity.class, null);
                    }
                }
                break;

            //个人动态
            case R.id.person_content_item_dongtai:
                //点击动态进入个人动态页
                //判断当前登录账号
                if (RaltaFenApplication.getCurrentUser() == null || RaltaFenApplication.getCurrentUser().getToken() == null) {
                    //未登录
                    ToastUtils.showShort("请先登录账户");
                } else {
                    ((BaseActivity) getActivity()).startActivity(PersonDongTaiActivity.class, null);
                }
                break;

            //推荐有礼
            case R.id.person_content_item_tuijian:
                //推荐页--当前判断是否登录，登录进入推荐注册页，未登录进入登录页
                if (RaltaFenApplication.getCurrentUser() == null || RaltaFenApplication.getCurrentUser().getToken() == null || RaltaFenApplication.getCurrentUser().getMobile() == null) {
                    ((BaseActivity) getActivity()).startActivity(LoginActivity.class, null);
                } else {
                    // Reached only when token and mobile are both non-null; both go into
                    // ApiUrls.jjrUrl to build the page address, passed under the "uri" extra with
                    // "title".
                    Intent tuijianIntent = new Intent(getActivity(), X5WebActivity.class);
                    tuijianIntent.putExtra("uri", ApiUrls.jjrUrl(RaltaFenApplication.getCurrentUser().getToken(),
                            RaltaFenApplication.getCurrentUser().getMobile()));
                    tuijianIntent.putExtra("title", "推荐");
                    startActivity(tuijianIntent);
                }
                break;

            //活动
            case R.id.person_content_item_huodong:
                ((BaseActivity) getActivity()).startActivity(PersonHuoDongActivity.class, null);
                break;

            //帮助中心
            case R.id.person_content_item_help:
                //H5
                Intent helpIntent = new Intent(getActivity(), X5WebActivity.class);
                // Opens a fixed address with no login check, so it works for logged-out users as
                // well.
                helpIntent.putExtra("uri", ApiUrls.helpCenterUrl);
                helpIntent.putExtra("title", "帮助中心");
                startActivity(helpIntent);
                break;

            //客服电话
            case R.id.person_kf_dialog_phone_container:
                // Closes the dialog first so it does not stay open behind the permission prompt or
                // the call.
                getKefuDialog().cancel();
                // ACTION_CALL needs the CALL_PHONE runtime permission. When a rationale should be
                // shown, a toast appears before the request. The request uses
                // code 110, which is the value onRequestPermissionsResult checks.
                if (ContextCompat.checkSelfPermission(getActivity(), permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // This returns true once the user has already denied the permission, so the
                    // toast only explains repeat requests; the request itself is made either way.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            permission.CALL_PHONE)) {
                        ToastUtils.showShort("请先授权拨打电话权限");
                    }
                    // Fragment.requestPermissions delivers the answer to this fragment's
                    // onRequestPermissionsResult, which must check the same code 110.
                    requestPermissions(
                            new String[]{permission.CALL_PHONE}, 110);
                } else {
                    callKefu();
                }
                break;
            //客服会话
            case R.id.person_kf_dialog_chat_container:
                getKefuDialog().cancel();
                // Casts the host to RaltafenActivity. When its chat login flag is false, this tap
                // only calls initUserInfo and does not open the chat screen.
                if (((RaltafenActivity) getActivity()).isKF5Login) {
                    //已登录-进入客服入口
                    KF5SDKConfig.INSTANCE.startKF5ChatActivity(getActivity());
                } else {
                    //未登录-先登录-再进入
                    ((RaltafenActivity) getActivity()).initUserInfo();
                }
                break;
        }
    }

    /**
     * Loads user info through the shared UserInfoLoader and opens account setup only on success;
     * on failure the loader's message is shown. The callback calls getActivity() when the result
     * arrives and opens nothing if the fragment is no longer attached then.
     */
    private void openAccount() {
        // A shared instance from getInstance; the listener is set before load so the result of
        // this load reaches this callback.
        UserInfoLoader uiLoader = UserInfoLoader.getInstance();
        uiLoader.setListener(new UserInfoLoader.UserInfoListener() {
            @Override
            public void onResult(boolean result, String message) {
                if (result) {
                    // The result can arrive after the fragment is detached, when getActivity() is
                    // null and no screen is started.
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).startActivity(OpenAccountForInfo.class, null);
                    }
                } else {
                    // The loader's message is shown as it is, for a long duration.
                    ToastUtils.showLong(message);
                }
            }
        });
        // The current activity is the context for the load; the callback above starts the next
        // screen.
        uiLoader.load(getActivity());
    }

    /**
     * 当前上下文面板隐藏
     *
     * @param hidden 获取当前页面是否隐藏
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible does work; becoming hidden just calls super. The body matches
        // onResume so the header is current either way.
        if (!hidden) {
            //若当前页面显示状态，则需要进行逻辑操作
            UserBean userBean = RaltaFenApplication.getCurrentUser();
            if (userBean == null) {
                //当前用户未登录状态
                headImage.setClickable(false);
                loginText.setClickable(true);
                loginText.setText("登录/注册");
                loginText.setBackgroundColor(getResources().getColor(R.color.common_yellow_color));
                headImage.setImageResource(R.mipmap.person_content_item_touxiang);
                // The open-account text shows for logged-out users and for users whose isSignOk is
                // false; only a signed account hides it.
                njsOpenText.setVisibility(View.VISIBLE);
            } else {
                if (userBean.isSignOk()) {
                    njsOpenText.setVisibility(View.GONE);
                } else {
                    njsOpenText.setVisibility(View.VISIBLE);
                }
                //用户已登录情况
                headImage.setClickable(true);
                loginText.setClickable(false);
                // Colour value 0 is fully transparent, which removes the yellow background set for
                // the logged-out state.
                loginText.setBackgroundColor(0);
                // TextUtils.isEmpty covers both null and "", so either gives the placeholder
                // nickname.
                if (TextUtils.isEmpty(userBean.getMember())) {
                    loginText.setText("暂无昵称");
                } else {
                    loginText.setText(userBean.getMember());
                }

                //加载头像
                ImageLoader.getInstance().loadAvatar(getContext(), userBean.getPic(), headImage);
            }
        }
    }

    @Override
    public void onResume() {
        //计数相关
        StatService.onResume(this);
        super.onResume();
        UserBean userBean = RaltaFenApplication.getCurrentUser();
        // Runs on every resume, hidden or not, so the header also reflects a login that finished
        // in another screen.
        if (userBean == null) {
            //当前用户未登录状态
            headImage.setClickable(false);
            loginText.setClickable(true);
            loginText.setText("登录/注册");
            loginText.setBackgroundColor(getResources().getColor(R.color.common_yellow_color));
            headImage.setImageResource(R.mipmap.person_content_item_touxiang);
            njsOpenText.setVisibility(View.VISIBLE);
        } else {
            if (userBean.isSignOk()) {
                njsOpenText.setVisibility(View.GONE);
            } else {
                njsOpenText.setVisibility(View.VISIBLE);
            }
            //用户已登录情况
            headImage.setClickable(true);
            loginText.setClickable(false);
            loginText.setBackgroundColor(0);
            if (TextUtils.isEmpty(userBean.getMember())) {
                loginText.setText("暂无昵称");
            } else {
                loginText.setText(userBean.getMember());
            }

            //加载头像
            ImageLoader.getInstance().loadAvatar(getContext(), userBean.getPic(), headImage);
        }
    }

    //客服对话框
    private Dialog getKefuDialog() {
        // Lazy creation: the dialog and its two click listeners are set up once, on the first
        // call.
        if (kefuDialog == null) {
            // Inflated with no parent because the view becomes the dialog window's content, not
            // part of a layout.
            View kefuView = LayoutInflater.from(getActivity()).inflate(R.layout
                    .person_kf_dialog_layout, null);
            kefuView.findViewById(R.id.person_kf_dialog_phone_container).setOnClickListener
                    (PersonFragment.this);
            kefuView.findViewById(R.id.person_kf_dialog_chat_container).setOnClickListener
                    (PersonFragment.this);
            kefuDialog = new Dialog(getActivity());
            kefuDialog.setCancelable(true);
            // Window features must be requested before content is set on the window, so this comes
            // before setContentView.
            kefuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            kefuDialog.getWindow().setContentView(kefuView);
        }
        return kefuDialog;
    }

    private void initGiftView() {
        //标题栏代码
        giftImage = (ImageView) (rootView.findViewById(R.id.actionbar_title_gift_img));
        giftImage.setVisibility(View.VISIBLE);
        giftImage.setImageResource(R.mipmap.person_content_item_setting);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // The same code used by requestPermissions for CALL_PHONE; other codes are ignored.
            case 110:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callKefu();
                } else {
                    ToastUtils.showShort("授权失败");
                }
                break;
            default:
                break;
        }
    }


    /**
     * ACTION_CALL dials at once, without a confirmation screen, so it needs CALL_PHONE granted;
     * both callers call it only after that is known.
     */
    public void callKefu() {
        Intent callIntent = new Intent();
        callIntent.setAction(Intent.ACTION_CALL);
        // The number is fixed in code; the "tel:" scheme makes the dialer treat the data as a
        // phone number.
        callIntent.setData(Uri.parse("tel:" + "4000000000"));
        startActivity(callIntent);
    }


    @Override
    public void onStop() {
        // Only delegates to super.
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Ends the statistics session opened in onResume, before super.onPause runs.
        StatService.onPause(this);
        super.onPause();
    }
}
