/*
 * Password login for the trade account. onResume takes the trade id from the shared user bean, and
 * the password comes from the input field. login checks both, then sends them to the login
 * adapter. On STATE 0 the encoded password is stored under "tran_pass_key", which is the value
 * GestureLockFragment decodes for its automatic login, and the token is saved. The user is then
 * sent to gesture setup or to the trade fragment, and agreement signing starts. The other buttons
 * open account opening and trade password reset.
 */
package com.belrilix.raltafen.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.order.AgreementSignRequest;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.open.OpenAccountForInfo;
import com.belrilix.raltafen.ui.activity.person.information.NanTradeResetActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.CipherUtil;
import com.raltafen.util.InputMethodUtil;
import com.raltafen.util.LogUtil;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class TradeLoginFragment extends BaseFragment implements View.OnClickListener {

    private Handler handler = RaltaFenApplication.getMainHandler();
    private LoadingDialog2 mLoadingDialog;
    private EditText passwordInput;
    /**
     * Set only in updateTradeId. It stays null when there is no user bean, and login then stops at
     * the empty check.
     */
    private String tradeId;
    private TextView tradeIdText;
    private TextView fastOpenButton;


    public static Fragment newInstance(){
        return new TradeLoginFragment();
    }

    private View rootView;

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_identity, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        tradeIdText = (TextView)rootView.findViewById(R.id.tradeLoginFragment_tradeId);
        passwordInput =(EditText) rootView.findViewById(R.id.tradeLoginFragment_password);
        TextView button_Login = (TextView)rootView.findViewById(R.id.tradeLoginFragment_button_login);
        TextView forget = (TextView)rootView.findViewById(R.id.tradeLoginFragment_forget);
        fastOpenButton = (TextView)rootView.findViewById(R.id.tradeLoginFragment_fast_open);
        button_Login.setOnClickListener(this);
        forget.setOnClickListener(this);
        fastOpenButton.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        if(tradeIdText!=null){
            // The label is cleared first so an earlier id does not stay on screen when no user
            // bean is present.
            tradeIdText.setText("");
        }
        updateTradeId();
    }

    private void updateTradeId() {
        UserBean userBean = RaltaFenApplication.getUserBean();
        if(userBean!=null){
            tradeId = userBean.getTradeId();
            tradeIdText.setText(tradeId+"(南交所)");
            // The fast-open entry is only hidden here; nothing in this class shows it again.
            if(userBean.isSignOk()){
                fastOpenButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tradeLoginFragment_button_login:
                login();
                break;
            case R.id.tradeLoginFragment_fast_open:
                Intent intent=new Intent(getActivity(), OpenAccountForInfo.class);
                getActivity().startActivity(intent);
                break;
            case R.id.tradeLoginFragment_forget:
                Intent intent1 = new Intent(getActivity(), NanTradeResetActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    private void login() {
        // Declared final so the callback can pass the same password on to handleLoginResponse,
        // which stores it.
        final String pwd = passwordInput.getText().toString();
        if (TextUtils.isEmpty(tradeId)) {
            ToastUtils.showShort("信息不能为空");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort("信息不能为空");
            return;
        }
        // The allowed length is 6 to 10 characters inclusive. "12345" is rejected, "123456" and
        // "1234567890" pass, and 11 characters are rejected.
        if (pwd.length() < 6 || pwd.length() > 10) {
            ToastUtils.showLong("密码长度在6到10位");
            return;
        }
        InputMethodUtil.hideKeyboard(passwordInput,getActivity());
        showLoading();
        // tradeId is non-empty at this point, and updateTradeId sets it only from a non-null user
        // bean. That bean is read again here for the IP address.
        String url = AdapterConfig.adapterUrl
                + "ADAPTER=011001"
                + "&TRADERID=" + tradeId
                + "&TRADEPASS=" + Uri.encode(pwd)
                + "&TYPE=0"
                + "&IPADDRESS="+ RaltaFenApplication.getUserBean().getIpAddress();
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        LogUtil.logErrorWithTag("data", e.toString());
                        ToastUtils.showShort("网络连接异常");
                    }

                    public void handleResponse(String response, int id) {
                        dismissLoading();
                        LogUtil.logErrorWithTag("data", response);
                        handleLoginResponse(response,pwd);
                    }
                });
    }

    private void handleLoginResponse(String response, String pwd) {
        try{
            JSONObject object = new JSONObject(response);
            int state = object.getInt("STATE");
            if(state == 0){
                InputMethodUtil.hideKeyboard(passwordInput,getActivity());
                // Stored encoded under the key GestureLockFragment's autoLogin decodes, so a later
                // pattern unlock can send this password again.
                PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_pass_key", CipherUtil.encode(pwd));
                RaltaFenApplication.getUserBean().setTradeToken(object.getString("TOKEN"));
                // 跳转手势
                if(AppUtil.isFirstGesture()){
                    if(getActivity() instanceof RaltafenActivity){
                        ((RaltafenActivity) getActivity()).changeTradeFragment(new GestureCreateFragment());
                    }
                }else {
                    if(getActivity() instanceof RaltafenActivity){
                        ((RaltafenActivity) getActivity()).changeTradeFragment(TradeFragment.newInstance());
                    }
                }
                // Agreement signing is started after navigation, on every successful password
                // login.
                AgreementSignRequest request = new AgreementSignRequest();
                request.signAgreement();
            }else{
                // State 101 gets its own fixed message. Every other failure state shows the
                // server's MSG text.
                if(state==101){
                    ToastUtils.showLong("南交所系统无法登录");
                }else {
                    ToastUtils.showShort(object.getString("MSG"));
                }
            }
        }catch (Exception e){
            // Parse errors and missing keys are only printed here. No toast is shown and the
            // dialog has already been closed by handleResponse.
            e.printStackTrace();
        }
    }


    /**
     * The dialog is created on the first call with the logging-in message and cannot be cancelled.
     * Later calls reuse it.
     */
    private void showLoading() {
        if(mLoadingDialog==null){
            mLoadingDialog=new LoadingDialog2(getActivity());
            mLoadingDialog.setMessage("登录中");
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }
    /**
     * Closing is delayed by 500 ms on the main handler. The null check covers the case where
     * showLoading has not run.
     */
    private void dismissLoading(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mLoadingDialog!=null){
                    mLoadingDialog.dismiss();
                }
            }
        },500);
    }

}
