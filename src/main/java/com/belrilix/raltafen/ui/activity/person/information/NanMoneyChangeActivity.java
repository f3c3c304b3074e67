/*
 * Form for changing the capital password of the exchange account. submitChange checks the three
 * fields locally: none may be empty, the new password must equal the confirmation, and it needs at
 * least six characters. It then shows a loading dialog and passes the old and new passwords to the
 * shared PasswordChanger. On success the callback waits one second on the main handler, then hides
 * the dialog, shows a success message and finishes. On failure it hides the dialog at once and
 * shows the returned message.
 */
package com.belrilix.raltafen.ui.activity.person.information;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.password.PasswordChanger;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog2;

/**
 * 南交所资金密码修改
 *
 */
public class NanMoneyChangeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = NanMoneyChangeActivity.class.getSimpleName();

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    /**
     * Read from the edit boxes on every submit and used only inside submitChange.
     */
    private String oldPwd;
    private String newPwd;
    private String confirmPwd;

    private LoadingDialog2 loadingDialog;
    /**
     * Main-thread handler from the application, used here for the one-second delay on success.
     */
    private Handler handler = RaltaFenApplication.getMainHandler();

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.nan_capital_modify_activity);
    }

    @Override
    protected void initViews() {
        View back = findViewById(R.id.change_money_back);
        oldPwdEdit = (EditText) findViewById(R.id.change_money_password_0);
        newPwdEdit = (EditText) findViewById(R.id.change_money_password_1);
        confirmPwdEdit = (EditText) findViewById(R.id.change_money_password_2);
        View sure = findViewById(R.id.change_money_sure);

        back.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_money_back:
                finishActivity();
                break;
            case R.id.change_money_sure:
                // 修改资金密码
                submitChange();
                break;
            default:
                break;
        }
    }

    private void submitChange() {
        oldPwd = oldPwdEdit.getText().toString();
        newPwd = newPwdEdit.getText().toString();
        confirmPwd = confirmPwdEdit.getText().toString();

        // The order of the checks decides which message appears: empty fields first, then a
        // mismatch, then length. For example, 12345 and 12346 produce the mismatch message, not
        // the length one.
        if (TextUtils.isEmpty(oldPwd)
                || TextUtils.isEmpty(newPwd)
                || TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showShort("内容不能为空");
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.showShort("密码不一致,请重新输入");
            return;
        }

        // At this point newPwd equals confirmPwd, so both lengths are the same; five characters
        // fail and six pass.
        if (newPwd.length() < 6 || confirmPwd.length() < 6) {
            ToastUtils.showShort("资金密码不能少于6位");
            return;
        }

        showLoading();
        PasswordChanger changer = PasswordChanger.getInstance();
        // The callback is registered before changePassword is called, so the result has somewhere
        // to go.
        changer.setCallback(new PasswordChanger.ChangeCallback() {

            @Override
            public void onResult(boolean success, String msg) {
                if (success) {
                    // The one-second delay keeps the loading dialog up before the success message
                    // appears and the screen finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ToastUtils.showLong("资金密码修改成功");
                            finishActivity();
                        }
                    }, 1000);
                } else {
                    hideLoading();
                    ToastUtils.showLong("修改失败: " + msg);
                }
            }
        });
        // Only the old and new values are sent; the confirmation was used for the local match
        // only.
        changer.changePassword(oldPwd, newPwd);
    }

    /**
     * A single dialog is created on first use and reused for later submits.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage("数据加载中");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Hiding before any show, or hiding twice, does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
}
