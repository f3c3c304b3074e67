/*
 * Shows a gesture-pattern lock that re-enters the trading area by logging in again with a stored
 * password. The drawn cells become a digit string, which is hashed and compared with the hash
 * saved under "tran_key". On a match, the encoded trade password stored under "tran_pass_key" is
 * decoded and sent to the login adapter, and a STATE of 0 in the reply swaps the host activity to
 * the trade fragment. Mismatches count down a try budget, and the failure paths clear the pattern
 * and re-enable drawing. tempKey is read when the views are built and read again each time the
 * fragment is shown.
 */
package com.belrilix.raltafen.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.config.AdapterConfig;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.person.login.IdentityActivity;
import com.raltafen.util.CipherUtil;
import com.raltafen.util.LogUtil;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.GestureLockViewGroup;
import com.belrilix.raltafen.widget.LoadingDialog2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class GestureLockFragment extends BaseFragment implements View.OnClickListener{

    GestureLockViewGroup gestureLockView;
    TextView messageText;
    /**
     * Remaining attempts. It is decremented before it is shown, so the first wrong pattern reports
     * 4 and the sixth takes it to -1. At -1 only the too-many-errors toast is shown and the lock
     * view is left as it is.
     */
    private int mTryTime=5;
    /**
     * Expected pattern hash. It is compared by string equality with CipherUtil.hash of the drawn
     * digit string.
     */
    private String tempKey;
    TextView forgetText;
    private LoadingDialog2 mLoadingDialog;
    private Handler handler = RaltaFenApplication.getMainHandler();

    public static Fragment newInstance() {
        return new GestureLockFragment();
    }

    private View rootView;
    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lock ,container, false);
        initViews();

        return rootView;
    }

    private void initViews() {
        // Read here when the view is created. onHiddenChanged reads it again, so a pattern changed
        // elsewhere applies the next time this fragment is shown.
        tempKey = PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getString("tran_key");

        gestureLockView=(GestureLockViewGroup) rootView.findViewById(R.id.fragment_lock_gesture);
        messageText=(TextView)rootView.findViewById(R.id.fragment_lock_text);
        forgetText=(TextView)rootView.findViewById(R.id.fragment_lock_forget);
        forgetText.setOnClickListener(this);
        gestureLockView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockListener() {
            @Override
            public boolean onGestureComplete(List<Integer> mChoose) {
                boolean result = false;
                StringBuilder sb = new StringBuilder();
                // Input is locked as soon as a gesture ends, so nothing more can be drawn while
                // the pattern is checked or the login request runs. Each failure path turns
                // drawing back on with setFinish(false).
                gestureLockView.setFinish(true);
                // Cell indices are joined with no separator, so cells 0, 1, 2 and 5 give "0125".
                // That string is what gets hashed.
                for (int i = 0; i < mChoose.size(); i++) {
                    sb.append(mChoose.get(i));
                }
                if (CipherUtil.hash(sb.toString()).equals(tempKey)) {
                    result = true;
                    // autoLogin only says whether a request was sent. The real login result
                    // arrives later in handleLoginResponse.
                    boolean isLogin = autoLogin();
                    if(!isLogin) {
                        ToastUtils.showShort("自动登录失败,请重新登录");
                        // A false result means no request went out, because the user bean, trade
                        // id or stored password was missing. The pattern is therefore cleared at
                        // once for another try.
                        resetGesture();
                        if (getActivity() instanceof RaltafenActivity) {
                        }
                    }
                } else {
                    mTryTime--;
                    if(mTryTime < 0){
                        ToastUtils.showShort("多次输入错误");
                    }else {
                        // Starting from 5, the first wrong pattern shows 4 tries left. The pattern
                        // is then cleared and drawing is re-enabled.
                        messageText.setText("密码错误,还可以输入"+mTryTime+"次");
                        messageText.setTextColor(Color.RED);
                        gestureLockView.reset();
                        gestureLockView.setFinish(false);
                    }
                }
                return result;
            }
        });
    }

    /**
     * Returns true as soon as the login request is queued, not when it succeeds. A request needs a
     * user bean with a trade id and a non-empty password decoded from "tran_pass_key". Otherwise
     * nothing is sent and false is returned.
     */
    private boolean autoLogin(){
        boolean autoLogin = false;
        if(RaltaFenApplication.getUserBean()!=null&&RaltaFenApplication.getUserBean().getTradeId()!=null){
            String pwd = CipherUtil.decode(PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getString("tran_pass_key"));
            if(!TextUtils.isEmpty(pwd)) {
                String userId = RaltaFenApplication.getUserBean().getTradeId();
                autoLogin = true;
                // Only the password is passed through Uri.encode; the trade id and IP address are
                // appended as they are. The query matches the password login built in
                // TradeLoginFragment.
                String url = AdapterConfig.adapterUrl
                        + "ADAPTER=011001"
                        + "&TRADERID=" + userId
                        + "&TRADEPASS=" + Uri.encode(pwd)
                        + "&TYPE=0"
                        + "&IPADDRESS="+ RaltaFenApplication.getUserBean().getIpAddress();
                // Both callbacks close this dialog through dismissLoading, 500 ms after the reply
                // or error arrives.
                showLoading();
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
                                if (getActivity() instanceof RaltafenActivity) {
                                }
                                // The pattern is reset with the same 500 ms delay on the same
                                // handler. dismissLoading's runnable was posted just before this
                                // one, so the dialog closes first and the pattern clears after it.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gestureLockView.reset();
                                        gestureLockView.setFinish(false);
                                    }
                                },500);
                            }

                            public void handleResponse(String response, int id) {
                                dismissLoading();
                                LogUtil.logErrorWithTag("data", response);
                                handleLoginResponse(response);
                            }
                        });
            }
        }
        return autoLogin;
    }
    /**
     * Parses the adapter's JSON reply. STATE 0 stores TOKEN on the user bean, marks the session as
     * a gesture login and opens the trade fragment. Any other state shows MSG and clears the
     * pattern. A missing key or a body that will not parse lands in the catch block, which shows a
     * data-error toast and also clears the pattern.
     */
    private void handleLoginResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int state = object.getInt("STATE");
            if(state == 0){
                RaltaFenApplication.getUserBean().setTradeToken(object.getString("TOKEN"));
                RaltaFenApplication.getUserBean().setIsLoginGestures(true);
                if(getActivity() instanceof RaltafenActivity){
                    FragmentActivity activity = getActivity();
                    if(activity instanceof RaltafenActivity){
                        ((RaltafenActivity) activity).changeTradeFragment(TradeFragment.newInstance());
                    }
                }
            }else{
                ToastUtils.showShort(object.getString("MSG"));
                resetGesture();
                if(getActivity() instanceof RaltafenActivity){
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.showShort("数据异常");
            resetGesture();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_lock_forget:
                // The forgot-pattern link opens the identity check with extra constant=1. It is
                // started from the activity with request code 3, so the activity's
                // onActivityResult receives the result, not this fragment's.
                Intent intent = new Intent(getActivity(), IdentityActivity.class);
                intent.putExtra("constant",1);
                getActivity().startActivityForResult(intent, 3);
                break;
            default:
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden){
            // The hash is reloaded only when the fragment becomes visible again, so a pattern
            // saved while it was hidden is used on the next attempt.
            tempKey = PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getString("tran_key");
        }
        super.onHiddenChanged(hidden);
    }

    private void resetGesture(){
        gestureLockView.reset();
        gestureLockView.setFinish(false);
    }

    /**
     * Closing is delayed by 500 ms on the main handler. The null check covers the case where
     * showLoading never created the dialog.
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
    /**
     * One non-cancelable dialog is created on the first call and reused by later calls for this
     * fragment instance.
     */
    private void showLoading() {
        if(mLoadingDialog==null){
            mLoadingDialog=new LoadingDialog2(getActivity());
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }
}
