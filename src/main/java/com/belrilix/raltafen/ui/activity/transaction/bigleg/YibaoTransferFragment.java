/*
 * Takes a deposit amount, checks it against a 1.5 minimum, asks for a password and sends the
 * transfer through the shared CapitalTransfer instance. checkAmountAndPay keeps the amount text in
 * a field, and submitTransfer reads it after the password dialog, so the text sent is the one that
 * was checked. On success, the result handler clears the input and tells the parent
 * TransferTabFragment to show its record page.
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
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.trade.data.BankTable;
import com.belrilix.raltafen.account.request.CapitalTransfer;
import com.belrilix.raltafen.ui.activity.transaction.transfer.PasswordDialog;
import com.belrilix.raltafen.ui.activity.transaction.transfer.WhyNotTransferActivity;
import com.raltafen.util.InputMethodUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog2;

public class YibaoTransferFragment extends BaseTradeFragment implements View.OnClickListener {

    /**
     * Assigned at the start of every confirm press, before validation, and read when the password
     * arrives.
     */
    private String amountText;
    private LoadingDialog2 loadingDialog;
    private EditText amountInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.transfer_enter_yibao_layout, container, false);
        initViews(root);
        return root;
    }
    /**
     * 设置控件事件监听器
     */
    private void initViews(View root) {

        amountInput = (EditText) root.findViewById(R.id.transfer_edit_number);
        ImageView imgIcon = (ImageView) root.findViewById(R.id.transfer_enter_icon);
        TextView tvNameCard = (TextView) root.findViewById(R.id.transfer_enter_name);
        TextView tvLimit = (TextView) root.findViewById(R.id.transfer_enter_money);

        View btnSure = root.findViewById(R.id.transfer_enter_sure);
        View btnWhy = root.findViewById(R.id.transfer_enter_why);

        btnSure.setOnClickListener(this);
        btnWhy.setOnClickListener(this);


        UserBean userBean = RaltaFenApplication.getUserBean();
        if (userBean != null) {
            int icon = BankTable.getBankIcon(userBean.getBankName());
            if (icon != -1) imgIcon.setImageResource(icon);

            String bankId = userBean.getBankId();
            // Takes the last four characters of the bank id for the card label, so the id must
            // have at least four characters.
            String expression = bankId.substring(bankId.length() - 4, bankId.length());
            tvNameCard.setText(userBean.getBankName() + "(尾号" + expression + ")");
            String bankLimit = BankTable.getBankLimit(userBean.getBankName());
            if (!TextUtils.isEmpty(bankLimit))
                tvLimit.setText(bankLimit);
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
        // Only the confirm and why buttons get listeners in initViews.
        switch (v.getId()) {
            case R.id.transfer_enter_sure:
                checkAmountAndPay();
                break;
            case R.id.transfer_enter_why:
                Intent intent = new Intent(mContext, WhyNotTransferActivity.class);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Empty input shows the minimum-amount message and unparseable input shows 请输入金额. Values under
     * 1.5 are refused, so 1.49 fails and 1.5 passes. Only a passing amount opens the password
     * dialog.
     */
    private void checkAmountAndPay() {

        amountText = amountInput.getText().toString();
        if (TextUtils.isEmpty(amountText)) {
            ToastUtils.showShort("最少转账金额为1.5元");
            return;
        } else {
            float amount;
            try {
                amount = Float.parseFloat(amountText);
            } catch (NumberFormatException e) {
                ToastUtils.showShort("请输入金额");
                return;
            }
            if (TextUtils.isEmpty(amountText)) {
                ToastUtils.showShort("请输入金额");
                return;
            } else if (amount < 1.5f) {
                ToastUtils.showShort("最少转账金额为1.5元");
                return;
            }
        }
        // submitTransfer runs only when the dialog's listener delivers a password.
        PasswordDialog dialog = new PasswordDialog(mContext);
        dialog.setPasswordInputListener(new PasswordDialog.PasswordInputListener() {
            @Override
            public void onPasswordInput(String inputPassword) {
                submitTransfer(inputPassword);
            }
        });
        dialog.show();
    }

    /**
     * 提交入金请求
     */
    private void submitTransfer(String inputPassword) {
        // The dialog is not cancelable, so it is closed by the dismiss in the result handler.
        loadingDialog = new LoadingDialog2(getContext());
        loadingDialog.setMessage("正在提交转账请求");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // The listener is replaced on the shared instance right before transferIn, so at the time
        // of the call the result handler belongs to this fragment.
        CapitalTransfer transfer = CapitalTransfer.getInstance();
        transfer.setListener(new CapitalTransfer.TransferCallback() {
            @Override
            public void onResult(boolean success, String message) {
                if (success) {
                    ToastUtils.showShort("入金操作成功");
                    amountInput.setText("");
                    // The cast requires the parent fragment to be a TransferTabFragment.
                    TransferTabFragment parentFragment = (TransferTabFragment) getParentFragment();
                    parentFragment.showRecordPage();
                } else {
                    // A failure with an empty or null message shows no toast and only closes the
                    // dialog.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showShort(message);
                    }
                }
                // The dialog is dismissed after either branch, so both success and failure end the
                // loading state.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
        // The password and the checked amount text are passed to transferIn in that order.
        transfer.transferIn(inputPassword, amountText);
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
