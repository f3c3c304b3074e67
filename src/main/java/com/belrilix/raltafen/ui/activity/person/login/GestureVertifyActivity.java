/*
 * Checks a drawn unlock pattern against the saved pattern hash and then acts on flags passed in
 * the launch intent. setupContentView reads the intent extras, and initViews loads the current
 * user and the stored hash and installs the pattern listener. If the pattern matches and "PERSON"
 * is set, the stored trade password is decoded and sent to the adapter endpoint to log in to
 * trading. If it matches without that flag, the saved pattern is cleared and a new one may be
 * created. Short or wrong patterns show a toast and reset the lock view after 500 ms, while back
 * and forget go to a dialog or to IdentityActivity.
 */
package com.belrilix.raltafen.ui.activity.person.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.AdapterConfig;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.person.PersonAssetsActivity;
import com.belrilix.raltafen.widget.GestureLockViewGroup;
import com.belrilix.raltafen.widget.LoadingDialog2;
import com.raltafen.util.CipherUtil;
import com.raltafen.util.LogUtil;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 说明：手势密码验证页面
 *
 */
public class GestureVertifyActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = GestureVertifyActivity.class.getSimpleName();
    /**
     * Set from the "isChange" extra; on the clearing path it makes the delayed step open
     * GestureCreateActivity before this screen finishes.
     */
    private boolean isChangeGesture = false;
    /**
     * Set from the "PERSON" extra; when true, a match starts a trading login instead of clearing
     * the saved pattern.
     */
    private boolean isPersonVerify = false;
    private GestureLockViewGroup gestureLockView;
    private Handler mainHandler = RaltaFenApplication.getMainHandler();
    /**
     * Hash of the saved pattern, read once from the "tran_key" preference in initViews and
     * compared with CipherUtil.hash of each drawn pattern.
     */
    private String tradeKey;
    private UserBean user;
    private int constant = 0;
    private LoadingDialog2 loadingDialog;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.gesture_vertify_activity);
        Intent intent = getIntent();
        // Falls back to 2 when the caller passes no "constant" extra.
        constant = intent.getIntExtra("constant", 2);
        isChangeGesture = intent.getBooleanExtra("isChange", false);
        isPersonVerify = intent.getBooleanExtra("PERSON", false);
    }

    @Override
    protected void initViews() {
        View back = findViewById(R.id.gesture_vertify_back);
        View foget = findViewById(R.id.gesture_vertify_foget);
        gestureLockView = (GestureLockViewGroup) findViewById(R.id.gesture_vertify_lock);
        back.setOnClickListener(this);
        foget.setOnClickListener(this);
        user = RaltaFenApplication.getCurrentUser();
        // Read only once, so a pattern saved while this screen is open is not seen until the
        // activity is created again.
        tradeKey = PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getString("tran_key");
        gestureLockView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockListener() {
            @Override
            public boolean onGestureFinished(List<Integer> cList) {
                // Patterns with fewer than four nodes are rejected before hashing; the 500 ms
                // delay keeps the drawn path visible before the view is cleared.
                if (cList.size() < 4) {
                    ToastUtils.showShort("密码长度不能少于4");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gestureLockView.reset();
                        }
                    }, 500);
                    return false;
                }
                // Node ids are joined with no separator, so nodes 1, 5, 9, 6 become "1596", and
                // that string is hashed and compared with tradeKey.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < cList.size(); i++) {
                    sb.append(cList.get(i));
                }
                if (CipherUtil.hash(sb.toString()).equals(tradeKey)) {
                    if (isPersonVerify) {
                        // False only means the request could not be started (no user, no trade id,
                        // or an empty decoded password); a request that starts reports its outcome
                        // in its own callbacks.
                        if (!verifyTradePassword()) {
                            //登录交易出现异常
                            ToastUtils.showShort("网络连接异常");
                            finishActivity();
                        }
                    } else {
                        // Emptying the stored hash and clearing both user flags removes the
                        // pattern, so the next check has nothing to match.
                        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_key", "");
                        //清掉登录注记
                        user.setGesture(false);
                        user.setIsLoginGestures(false);
                        // The 500 ms delay lets the matched pattern stay on screen before the
                        // screen moves on.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isChangeGesture) {
                                    Intent intent = new Intent(GestureVertifyActivity.this, GestureCreateActivity.class);
                                    if (constant == 2) {
                                        intent.putExtra("constant", 2);
                                    } else
                                        intent.putExtra("constant", 2);
                                    startActivity(intent);
                                }
                                finishActivity();
                            }
                        }, 500);
                    }
                } else {
                    ToastUtils.showShort("手势密码错误");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gestureLockView.reset();
                        }
                    }, 500);
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gesture_vertify_back:
                showGiveUpDialog();
                break;
            case R.id.gesture_vertify_foget:
                // Forget goes to identity checking with constant 1, and this screen finishes so
                // back does not return to it.
                Intent intent = new Intent(this, IdentityActivity.class);
                intent.putExtra("constant", 1);
                startActivity(intent);
                finishActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; only the dialog's positive button finishes it.
        showGiveUpDialog();
    }

    private void showGiveUpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("放弃设置手势密码");
        builder.setMessage("你可在我-我的账户中设置和管理您的手势密码");
        builder.setPositiveButton("放弃设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
            }
        });
        // The negative button has an empty handler, so it only closes the dialog and the user can
        // keep drawing.
        builder.setNegativeButton("继续设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 登录验证
     */
    private boolean verifyTradePassword() {
        // Builds a GET query for adapter "011001" from the user's trade id, the stored password,
        // TYPE 0 and the user's IP, queues it and returns true at once; the result is handled in
        // onError or onResponse.
        if (RaltaFenApplication.getCurrentUser() != null && RaltaFenApplication.getCurrentUser().getTradeId() != null) {
            String tradePass = PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getString("tran_pass_key");
            // The stored value is the one IdentityActivity.handleLoginResult writes with
            // CipherUtil.encode after a successful password login.
            tradePass = CipherUtil.decode(tradePass);
            if (!TextUtils.isEmpty(tradePass)) {
                String baseUrl = AdapterConfig.adapterUrl;
                String tradeId = RaltaFenApplication.getCurrentUser().getTradeId();
                baseUrl = baseUrl + "ADAPTER=" + "011001";
                String pTradeId = "&TRADERID=" + tradeId;
                // Only the password is URI-encoded; the trade id and IP are appended as they are.
                String pTradePass = "&TRADEPASS=" + Uri.encode(tradePass);
                String pType = "&TYPE=" + 0;
                String pIp = "&IPADDRESS=" + RaltaFenApplication.getCurrentUser().getIpAddress();
                String infoUrl = baseUrl + pTradeId + pTradePass + pType + pIp;
                // A new dialog is made for each request, and dismissLoadingDialog depends on it
                // being set before either callback runs.
                loadingDialog = new LoadingDialog2(this);
                loadingDialog.show();
                OkHttpUtils.get().url(infoUrl).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure closes this screen after the toast, so the user has to
                        // open it again to retry.
                        dismissLoadingDialog();
                        LogUtil.logErrorWithTag("data",
                                e.toString());
                        ToastUtils.showShort("网络连接异常");
                        finishActivity();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDialog();
                        handleVerifyResult(response);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * STATE 0 is success: TOKEN is saved, the user is marked as logged in, and
     * PersonAssetsActivity opens with constant 3. Any other state shows the server's MSG. A parse
     * error or a missing key goes to the catch block, and every branch finishes this screen.
     */
    private void handleVerifyResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("STATE") == 0) {
                RaltaFenApplication.getCurrentUser().setTradeToken(jsonObject.getString("TOKEN"));
                RaltaFenApplication.getCurrentUser().setIsLoginGestures(true);
                Intent intent = new Intent(this, PersonAssetsActivity.class);
                intent.putExtra("constant", 3);
                startActivity(intent);
                finishActivity();
            } else {
                ToastUtils.showShort(jsonObject.getString("MSG"));
                finishActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("网络连接异常");
            finishActivity();
        }
    }

    private void dismissLoadingDialog() {
        // Has no null check; it is only called from callbacks of a request started after
        // loadingDialog is assigned.
        loadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        // The analytics onResume and onPause calls are paired so each visit to this screen is
        // timed.
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
}
