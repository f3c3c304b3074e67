/*
 * Screen for moving money out to the user's bank card. It shows the card's icon, name, last four
 * digits and limit, and puts the available-out amount in the input hint. Confirming checks that
 * the amount is at least 1.5, asks for the password through PasswordDialog, and sends both to the
 * WithdrawManager singleton behind a loading dialog the user cannot cancel. On success it clears
 * the input and asks the parent TransferTabFragment to switch to the record page and reload it.
 * The hint is refreshed again each time the pager reports this page as visible.
 */
package com.belrilix.raltafen.ui.activity.transaction.bigleg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.BankTable;
import com.belrilix.raltafen.account.request.WithdrawManager;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.transaction.transfer.PasswordDialog;
import com.belrilix.raltafen.ui.activity.transaction.transfer.TransferOutActivity;
import com.raltafen.util.InputMethodUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog2;

public class TransferOutFragment extends BaseTradeFragment implements View.OnClickListener {
    private EditText amountEdit;
    /**
     * Set in confirmTransfer and sent later in submitTransfer, so the request carries the exact
     * text that passed validation, not the field as re-read after the password dialog.
     */
    private String amount;
    /**
     * Kept in a field so the asynchronous withdraw listener can dismiss it when the result
     * arrives.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.transfer_out_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        amountEdit=rootView.findViewById(R.id.transfer_out_edit);

        ImageView iconImage = rootView.findViewById(R.id.transfer_out_icon);
        TextView nameView = rootView.findViewById(R.id.transfer_out_name);
        TextView moneyView = rootView.findViewById(R.id.transfer_out_money);
        View explainButton = rootView.findViewById(R.id.transfer_out_explaination);
        View sureButton = rootView.findViewById(R.id.transfer_out_sure);
        sureButton.setOnClickListener(this);
        explainButton.setOnClickListener(this);

        amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Shows the soft keyboard while the amount field has focus and hides it when
                    // focus leaves.
                    InputMethodUtil.showKeyboard(amountEdit, mContext);
                } else {
                    InputMethodUtil.hideKeyboard(amountEdit, mContext);
                }
            }
        });

        // init data
        UserBean bean = RaltaFenApplication.getUserBean();
        // With no user bean, the icon, name, limit and hint all keep their layout defaults.
        if (bean != null) {
            int iconRes = BankTable.getBankIcon(bean.getBankName());
            // A value of -1 means no icon is known for this bank name, so the layout's image
            // stays.
            if (iconRes != -1) {
                iconImage.setImageResource(iconRes);
            }

            String bankId = bean.getBankId();
            // Takes the last four characters of the card id, so an id ending in "1234" is shown as
            // the bank name followed by "(尾号1234)".
            String temp = bankId.substring(bankId.length() - 4, bankId.length());
            nameView.setText(bean.getBankName() + "(尾号" + temp + ")");

            String limit = BankTable.getBankLimit(bean.getBankName());
            // The limit text replaces the layout's text only when BankTable returns a non-empty
            // string.
            if (!TextUtils.isEmpty(limit)) {
                moneyView.setText(limit);
            }

            amountEdit.setHint("可出资金"+RaltaFenApplication.getTradeUser().enableOutMoney);

            String enableOutMoney = RaltaFenApplication.getTradeUser().enableOutMoney;
            amountEdit.setHint("可出资金"+enableOutMoney);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_out_explaination:
                Intent notifyIntent = new Intent(mContext, TransferOutActivity.class);
                mContext.startActivity(notifyIntent);
                break;
            case R.id.transfer_out_sure:
                confirmTransfer();
                break;
            default:
                break;
        }
    }

    /**
     * Empty text, unparseable text and values below 1.5 all show the same minimum-amount toast and
     * stop. For example, "1.49" parses to 1.49 and is rejected, while "1.5" passes on to the
     * password dialog.
     */
    private void confirmTransfer() {
        amount = amountEdit.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            ToastUtils.showShort("最少转账金额为1.5元");
            return;
        }
        float amountVal;
        try {
            amountVal = Float.parseFloat(amount);
        } catch (NumberFormatException e) {
            ToastUtils.showShort("最少转账金额为1.5元");
            return;
        }
        if (amountVal < 1.5) {
            ToastUtils.showShort("最少转账金额为1.5元");
            return;
        }

        // 弹出密码弹框
        PasswordDialog passwordDialog = new PasswordDialog(mContext);
        // The transfer is submitted only when the dialog reports a password; if the dialog is
        // closed without one, nothing is sent.
        passwordDialog.setPasswordInputListener(new PasswordDialog.PasswordInputListener() {
            @Override
            public void onPasswordInput(String password) {
                //提交转账
                submitTransfer(password);
            }
        });
        passwordDialog.show();
    }

    private void submitTransfer(String password) {
        loadingDialog = new LoadingDialog2(getContext());
        loadingDialog.setMessage("正在提交转账请求");
        // Because the dialog cannot be cancelled, it stays up until the withdraw listener
        // dismisses it, whichever way the result comes out.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        WithdrawManager manager = WithdrawManager.getInstance();
        // The listener is registered on the shared manager before withdraw is called, so it is in
        // place when the request starts.
        manager.setListener(new WithdrawManager.WithdrawListener() {
            @Override
            public void onResult(boolean result, String message) {
                if (result) {
                    ToastUtils.showShort("出金操作成功");
                    amountEdit.setText(""); // clear
                    // goto record page
                    TransferTabFragment parent = (TransferTabFragment) getParentFragment();
                    parent.showRecordPage();
                } else {
                    // On failure, a toast appears only when a message came back; an empty message
                    // fails silently apart from the dialog closing.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showShort(message);
                    }
                }
                // Reached on both success and failure, so the loading dialog closes either way.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
        manager.withdraw(password, amount);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView has run, hence the null check. Each time the
        // page becomes visible, the hint is rebuilt from the current enableOutMoney.
        if (isVisibleToUser && amountEdit != null) {
            String enableOutMoney = RaltaFenApplication.getTradeUser().enableOutMoney;
            amountEdit.setHint("可出资金"+enableOutMoney);
        }
    }

}
