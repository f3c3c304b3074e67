/*
 * Provides a deposit form as a compound view: it shows the signed-in user's bank card and limit,
 * takes an amount, and sends it to CapitalTransfer.transferIn once a trade password is entered.
 * The confirm button runs validateAndConfirm, which checks the amount and opens a PasswordDialog
 * whose password goes to submitTransfer. The checked text is kept in the amount field, so the
 * submit step sends exactly what was validated. A non-cancelable loading dialog stays up until the
 * transfer callback reports a result.
 */
package com.belrilix.raltafen.ui.activity.transaction.transfer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.trade.data.BankTable;
import com.belrilix.raltafen.account.request.CapitalTransfer;
import com.raltafen.util.InputMethodUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog2;

/**
 * 资金入金
 */
public class TransferEnterLayout extends LinearLayout implements View.OnClickListener {

	private Context context;
	private EditText amountEdit;
	private String amount;
	private EnterListener enterListener;
	private LoadingDialog2 loadingDialog;

	public TransferEnterLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public TransferEnterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.transfer_enter_yibao_layout, this);
		amountEdit = (EditText) findViewById(R.id.transfer_edit_number);
		ImageView iconImg = (ImageView) findViewById(R.id.transfer_enter_icon);
		TextView nameText = (TextView) findViewById(R.id.transfer_enter_name);
		TextView moneyText = (TextView) findViewById(R.id.transfer_enter_money);
		View sureBtn = findViewById(R.id.transfer_enter_sure);
		View whyText = findViewById(R.id.transfer_enter_why);
		sureBtn.setOnClickListener(this);
		whyText.setOnClickListener(this);
		amountEdit.setOnFocusChangeListener(new AmountFocusListener());

		// 展示用户银行卡信息
		UserBean userBean = RaltaFenApplication.getUserBean();
		// Without a signed-in user, the card views keep their layout defaults.
		if (userBean != null) {
			int resId = BankTable.getBankIcon(userBean.getBankName());
			// A result of -1 marks a bank with no icon, so the default image stays.
			if (resId != -1) {
				iconImg.setImageResource(resId);
			}
			String bankId = userBean.getBankId();
			int bankIdLength = bankId.length();
			// Keeps only the last four characters of the card id, so an id ending in 1234 is shown
			// as the bank name followed by (尾号1234).
			String bankIdTail = bankId.substring(bankIdLength - 4, bankIdLength);
			nameText.setText(userBean.getBankName() + "(尾号" + bankIdTail + ")");
			String bankLimit = BankTable.getBankLimit(userBean.getBankName());
			// The limit text replaces the layout default only when the bank has one.
			if (!TextUtils.isEmpty(bankLimit)) {
				moneyText.setText(bankLimit);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.transfer_enter_sure:
			validateAndConfirm();
			break;
		case R.id.transfer_enter_why:
			Intent intent = new Intent(context, WhyNotTransferActivity.class);
			context.startActivity(intent);
			break;
		}
	}

	/**
	 * 验证信息是否合法
	 */
	private void validateAndConfirm() {
		amount = amountEdit.getText().toString();
		// An empty field is reported with the minimum-amount message.
		if (TextUtils.isEmpty(amount)) {
			ToastUtils.showShort("最少转账金额为1.5元");
		} else {
			// Text that is not a decimal number is rejected with a toast.
			float amountFloat;
			try {
				amountFloat = Float.parseFloat(amount);
			} catch (NumberFormatException e) {
				ToastUtils.showShort("请输入金额");
				return;
			}
			if (TextUtils.isEmpty(amount)) {
				ToastUtils.showShort("请输入金额");
			} else if (amountFloat < 1.5f) {
				ToastUtils.showShort("最少转账金额为1.5元");
			} else {
				// Amounts of at least 1.5 reach the password prompt: 1.2 is refused above, while
				// 1.5 or 2 gets here, and only an entered password triggers the submit.
				PasswordDialog pwdDialog = new PasswordDialog(context);
				pwdDialog.setPasswordInputListener(new PasswordDialog.PasswordInputListener() {

					@Override
					public void onPasswordInput(String pwd) {
						submitTransfer(pwd);
					}
				});
				pwdDialog.show();
			}
		}
	}

	/**
	 * 提交转账请求
	 */
	private void submitTransfer(String password) {
		loadingDialog = new LoadingDialog2(getContext());
		loadingDialog.setMessage("正在提交转账请求");
		// The user cannot dismiss this dialog, so it stays until the transfer callback closes it.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		CapitalTransfer transferRequest = CapitalTransfer.getInstance();
		// The callback is registered before transferIn is called, so the result is delivered to
		// this view.
		transferRequest.setListener(new CapitalTransfer.TransferCallback() {

			@Override
			public void onResult(boolean success, String message) {
				// On success the field is cleared and the owner is notified; on failure a
				// non-empty message is shown as a toast.
				if (success) {
					ToastUtils.showShort("入金操作成功");
					amountEdit.setText("");
					if (enterListener != null) {
						enterListener.onTransferSuccess();
					}
				} else {
					if (!TextUtils.isEmpty(message)) {
						ToastUtils.showShort(message);
					}
				}
				// Runs after both branches, so the loading dialog closes whatever the result.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
		transferRequest.transferIn(password, amount);
	}

	public interface EnterListener {

		void onTransferSuccess();
	}

	public void setEnterListener(EnterListener enterListener) {
		this.enterListener = enterListener;
	}

	/**
	 * 输入框焦点变化的monnitor
	 */
	class AmountFocusListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The soft keyboard follows the amount field's focus: it is shown when the field gains
			// focus and hidden when the field loses it.
			if (hasFocus) {
				InputMethodUtil.showKeyboard(amountEdit, context);
			} else {
				InputMethodUtil.hideKeyboard(amountEdit, context);
			}
		}
	}
}
