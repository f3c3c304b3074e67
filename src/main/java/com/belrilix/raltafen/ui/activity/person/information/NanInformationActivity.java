/*
 * Account screen for the exchange trading account. It shows the trade id or a not-logged-in hint,
 * shows the firm bank number when there is one, and links to the change and reset screens for the
 * trade and capital passwords. initViews sets two pieces of state that the handlers read.
 * tradeBound decides in onClick whether the two change screens open. firmBankNo is the text that
 * onLongClick copies to the clipboard. The two reset screens open without checking tradeBound.
 */
package com.belrilix.raltafen.ui.activity.person.information;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.raltafen.util.ToastUtils;

public class NanInformationActivity extends BaseActivity
        implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = NanInformationActivity.class.getSimpleName();

    /**
     * Set to true in initViews only when the current user has a non-empty trade token; it stays
     * false when no user is signed in.
     */
    private boolean tradeBound = false;
    /**
     * Null or empty when there is no user or no bank number; the long-click listener is attached
     * only when the value is non-empty, so onLongClick always has text to copy.
     */
    private String firmBankNo;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.nan_information_activity);

    }

    @Override
    protected void initViews() {
        View back = findViewById(R.id.nan_information_back);
        TextView account = (TextView) findViewById(R.id.nan_information_account);
        View tradePassModify = findViewById(R.id.nan_information_transaction_pass_modify);
        View tradePassReset = findViewById(R.id.nan_information_transaction_pass_reset);
        View moneyPassModfify = findViewById(R.id.nan_information_capital_pass_modify);
        View moneyPassReset = findViewById(R.id.nan_information_capital_pass_reset);

        back.setOnClickListener(this);
        tradePassModify.setOnClickListener(this);
        tradePassReset.setOnClickListener(this);
        moneyPassModfify.setOnClickListener(this);
        moneyPassReset.setOnClickListener(this);

        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getTradeToken())) {
                tradeBound = true;
                // Shows the trade id followed by the exchange label.
                account.setText(user.getTradeId() + "(南交所)");
            } else {
                account.setText("南交所账号还没登录");
            }
            firmBankNo = user.getFirmBankNo();
            if (!TextUtils.isEmpty(firmBankNo)) {
                // This is the only place the hint row is made visible and given its long-click
                // listener.
                View firmBankNoHint = findViewById(R.id.nan_firm_bank_no_message);
                firmBankNoHint.setOnLongClickListener(this);
                firmBankNoHint.setVisibility(View.VISIBLE);
                TextView firmBankNoView = (TextView) findViewById(R.id.nan_firm_bank_no);
                firmBankNoView.setText(firmBankNo + "(长按可复制)");
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nan_information_back:
                finishActivity();
                break;
            case R.id.nan_information_transaction_pass_modify:
                // 交易密码修改
                if (tradeBound) {
                    startActivity(new Intent(this, NanTradeChangeActivity.class));
                } else {
                    ToastUtils.showLong("南交所账号还没登录");
                }
                break;
            case R.id.nan_information_transaction_pass_reset:
                // 交易密码重置
                startActivity(new Intent(this, NanTradeResetActivity.class));
                break;
            case R.id.nan_information_capital_pass_modify:
                // 资金密码修改
                if (tradeBound) {
                    startActivity(new Intent(this, NanMoneyChangeActivity.class));
                } else {
                    ToastUtils.showLong("南交所账号还没登录");
                }
                break;
            case R.id.nan_information_capital_pass_reset:
                // 资金密码重置
                startActivity(new Intent(this, NanMoneyResetActivity.class));
                break;
            default:
                break;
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

    @Override
    public boolean onLongClick(View v) {
        // setText stores the number as plain text; returning true consumes the long press, so no
        // click is delivered afterwards.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(firmBankNo);
        ToastUtils.showShort("复制成功");
        return true;
    }
}
