/*
 * Runs a two-step SMS deposit. The user enters an amount and requests a code, then enters the
 * code, confirms the amount in a dialog and types a password before the transfer is submitted.
 * requestSmsCode checks the amount and, on success, stores the token, the parsed amount and the
 * raw text in fields that verifyAndConfirm and submitRecharge read later, so the code must be
 * requested first. Both network calls go through ZstTransferClient with a MessageListener, and a
 * loading dialog covers each call. A 30-second countdown on the send button blocks repeated code
 * requests.
 */
package com.belrilix.raltafen.ui.activity.transaction.bigleg;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.account.MessageListener;
import com.belrilix.raltafen.trade.data.BankTable;
import com.belrilix.raltafen.account.request.ZstTransferClient;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.transaction.transfer.PasswordDialog;
import com.belrilix.raltafen.ui.activity.transaction.transfer.WhyNotTransferActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.InputMethodUtil;
import com.raltafen.util.LogUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog2;

public class SmsTransferFragment extends BaseTradeFragment implements View.OnClickListener {

    /**
     * -1 until a code is sent. The value parsed for the last successful code request is the one
     * confirmed and submitted, even if the input changes later.
     */
    private float amount = -1;
    private String requestedAmountText;
    private EditText amountInput;
    private TextView sendSmsButton;
    private EditText smsCodeInput;
    private LoadingDialog2 loadingDialog;
    /**
     * Token from the last successful code request. verifyAndConfirm refuses to continue while it
     * is empty, and a successful deposit does not clear it.
     */
    private String smsToken;
    /**
     * Read from the code input when the user presses confirm, so later edits to the input are not
     * submitted.
     */
    private String smsCode;
    private Handler mainHandler = RaltaFenApplication.getMainHandler();

    /**
     * Seconds left on the send button. The countdown runnable decrements it and sets it back to 30
     * once it reaches zero.
     */
    private int countdownSeconds = 30;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.transfer_enter_zst_layout, container, false);
        initViews(root);
        return root;
    }
    private void initViews(View root) {

        amountInput = (EditText) root.findViewById(R.id.transfer_money_enter);
        ImageView imgIcon = (ImageView) root.findViewById(R.id.transfer_enter_icon);
        TextView tvNameCard = (TextView) root.findViewById(R.id.transfer_enter_name);
        TextView tvLimit = (TextView) root.findViewById(R.id.transfer_enter_money);
        sendSmsButton = (TextView) root.findViewById(R.id.transfer_get_sms);
        smsCodeInput = (EditText) root.findViewById(R.id.transfer_sms_code);

        View btnSure = root.findViewById(R.id.transfer_enter_sure);
        View btnWhy = root.findViewById(R.id.transfer_enter_why);
        View btnHow = root.findViewById(R.id.transfer_enter_how);

        btnSure.setOnClickListener(this);
        btnWhy.setOnClickListener(this);
        btnHow.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);

        UserBean userBean = RaltaFenApplication.getUserBean();
        if (userBean != null) {
            int icon = BankTable.getBankIcon(userBean.getBankName());
            // A value of -1 from getBankIcon means no icon, so the ImageView is left as inflated.
            if (icon != -1) imgIcon.setImageResource(icon);

            String bankId = userBean.getBankId();
            // Shows the last four characters of the bank id, so an id ending in 1234 gives 尾号1234.
            // The id must have at least four characters.
            String expression = bankId.substring(bankId.length() - 4, bankId.length());
            tvNameCard.setText(userBean.getBankName() + "(尾号" + expression + ")");
            String bankLimit = BankTable.getBankLimit(userBean.getBankName());
            if (!TextUtils.isEmpty(bankLimit))
                tvLimit.setText(bankLimit);
            LogUtil.logErrorWithTag("bigleg", "开始设置用户数据...");
        }

        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    InputMethodUtil.showKeyboard(amountInput, mContext);
                else
                    InputMethodUtil.hideKeyboard(amountInput, mContext);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to one action. The why and how buttons open other screens without
        // touching the deposit state.
        switch (v.getId()) {
            case R.id.transfer_get_sms:
                requestSmsCode();
                break;
            case R.id.transfer_enter_sure:
                verifyAndConfirm();
                break;
            case R.id.transfer_enter_why:
                Intent intent = new Intent(mContext, WhyNotTransferActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.transfer_enter_how:
                intent = new Intent(mContext, X5WebActivity.class);
                intent.putExtra("title", "网银如何入金");
                // The help page address goes through AppUtil.urlDecode before it is passed as the
                // uri extra.
                intent.putExtra("uri", AppUtil.urlDecode("http://app.example/?r=show/depositdemo"));
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void requestSmsCode() {
        // Empty or unparseable text shows 请输入金额. A parsed value below 1000 is refused, so 999.5
        // fails and 1000 passes.
        final String amountText = amountInput.getText().toString();
        final float requested;
        if (TextUtils.isEmpty(amountText)) {
            ToastUtils.showShort("请输入金额");
            return;
        } else {
            try {
                requested = Float.parseFloat(amountText);
            } catch (NumberFormatException e) {
                ToastUtils.showShort("请输入金额");
                return;
            }
        }
        if (requested < 1000) {
            ToastUtils.showShort("短信入金限额1000以上");
            return;
        }
        // The loading dialog is dismissed in both listener branches.
        showLoading();
        ZstTransferClient client = new ZstTransferClient();
        // The raw text is sent here, and submitRecharge sends the same text once the code is sent.
        client.requestSmsCode(amountText, new MessageListener() {
            @Override
            public void showError(String msg) {
                ToastUtils.showShort(msg);
                dismissLoading();
            }

            @Override
            public void showSuccess(String token) {
                dismissLoading();
                ToastUtils.showShort("短信发送成功,请注意查收");
                smsToken = token;
                amount = requested;
                requestedAmountText = amountText;
                // The countdown starts only after a successful send, so a failed request leaves
                // the button clickable.
                startCountdown();
            }
        });
    }

    /**
     * Disables the button and ticks once per second through mainHandler. Starting at 30, it shows
     * 29 after one second and 0 after thirty. On the next tick, about 31 seconds in, it resets the
     * count and re-enables the button.
     */
    private void startCountdown() {
        sendSmsButton.setText(countdownSeconds + "秒");
        sendSmsButton.setClickable(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds == 0) {
                    countdownSeconds = 30;
                    sendSmsButton.setText("获取短信");
                    sendSmsButton.setClickable(true);
                } else {
                    sendSmsButton.setText((--countdownSeconds) + "秒");
                    // The runnable reposts itself on each tick, and the zero branch is the only
                    // path that ends the chain.
                    mainHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * Requires a successful code request and a non-empty code before asking the user to confirm.
     * Only the positive button continues to the password step.
     */
    private void verifyAndConfirm() {
        if (TextUtils.isEmpty(smsToken)) {
            ToastUtils.showShort("请先进行短信验证");
            return;
        }
        smsCode = smsCodeInput.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showShort("请填写验证码");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("浙商通短信入金");
        // The amount shown is the float from the code request, so the text 1000 appears as 1000.0.
        builder.setMessage("入金金额: " + amount);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showPasswordDialog();
            }
        });
        builder.show();
    }

    /**
     * submitRecharge runs only when the password dialog delivers input through its listener.
     */
    private void showPasswordDialog() {
        PasswordDialog dialog = new PasswordDialog(mContext);
        dialog.setPasswordInputListener(new PasswordDialog.PasswordInputListener() {
            @Override
            public void onPasswordInput(String inputPassword) {
                submitRecharge(inputPassword);
            }
        });
        dialog.show();
    }

    /**
     * A new dialog is created on every call and replaces the field, so dismissLoading closes only
     * the most recent one.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog2(getContext());
        loadingDialog.setMessage("正在提交转账请求");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void submitRecharge(String inputPassword) {
        showLoading();
        ZstTransferClient client = new ZstTransferClient();
        // Sends the amount text exactly as it was used for the code request.
        client.submitTransfer(requestedAmountText, inputPassword, smsToken, smsCode, new MessageListener() {
            @Override
            public void showError(String msg) {
                dismissLoading();
                ToastUtils.showShort(msg);
            }

            @Override
            public void showSuccess(String token) {
                dismissLoading();
                ToastUtils.showShort("入金成功,稍后请查看资金");
                amountInput.setText("");
                smsCodeInput.setText("");
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
