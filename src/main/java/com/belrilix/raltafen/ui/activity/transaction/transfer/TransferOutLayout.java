/*
 * Provides a withdrawal form as a compound view: it shows the user's bank card and limit, takes an
 * amount, and sends it to WithdrawManager.withdraw once a trade password is entered. The confirm
 * button runs validateAndConfirm, which rejects empty, non-numeric or below-1.5 amounts and
 * otherwise opens a PasswordDialog whose password reaches submitTransfer. submitTransfer shows a
 * non-cancelable loading dialog that the withdrawal callback dismisses. A success clears the input
 * and tells the OutListener. The explanation link opens TransferOutActivity.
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
import com.belrilix.raltafen.account.request.WithdrawManager;
import com.raltafen.util.InputMethodUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog2;

/**
 * 资金转出界面
 */
public class TransferOutLayout extends LinearLayout implements View.OnClickListener {

	private Context context;
	private EditText amountEdit;
	private String amount;
	private OutListener outListener;
	private LoadingDialog2 loadingDialog;

	public TransferOutLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public TransferOutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.transfer_out_layout, this);
		amountEdit = (EditText) findViewById(R.id.transfer_out_edit);
		ImageView iconImg = (ImageView) findViewById(R.id.transfer_out_icon);
		TextView nameText = (TextView) findViewById(R.id.transfer_out_name);
		TextView moneyText = (TextView) findViewById(R.id.transfer_out_money);
		findViewById(R.id.transfer_out_sure).setOnClickListener(this);
		View whyTextView = findViewById(R.id.transfer_out_explaination);
		whyTextView.setOnClickListener(this);
		amountEdit.setOnFocusChangeListener(new AmountFocusListener());

		// 展示用户银行卡信息
		UserBean userBean = RaltaFenApplication.getUserBean();
		// The card row is filled only when a user is signed in.
		if (userBean != null) {
			int resId = BankTable.getBankIcon(userBean.getBankName());
			// A result of -1 means the bank has no icon, leaving the layout's image.
			if (resId != -1) {
				iconImg.setImageResource(resId);
			}
			String bankId = userBean.getBankId();
			int bankIdLength = bankId.length();
			// Uses the last four characters of the card id, so an id ending in 5678 shows as the
			// bank name plus (尾号5678).
			String bankIdTail = bankId.substring(bankIdLength - 4, bankIdLength);
			nameText.setText(userBean.getBankName() + "(尾号" + bankIdTail + ")");
			String bankLimit = BankTable.getBankLimit(userBean.getBankName());
			if (!TextUtils.isEmpty(bankLimit)) {
				moneyText.setText(bankLimit);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.transfer_out_explaination:
			Intent intent = new Intent(context, TransferOutActivity.class);
			context.startActivity(intent);
			break;
		case R.id.transfer_out_sure:
			validateAndConfirm();
			break;
		}
	}

	/**
	 * 验证信息是否合法
	 */
	private void validateAndConfirm() {
		// Kept in a field because the withdrawal is sent later, from the password callback.
		amount = amountEdit.getText().toString();
		if (TextUtils.isEmpty(amount)) {
			ToastUtils.showShort("最少转账金额为1.5元");
		} else {
			// Non-numeric text is rejected like an empty amount.
			float amountFloat;
			try {
				amountFloat = Float.parseFloat(amount);
			} catch (NumberFormatException e) {
				ToastUtils.showShort("最少转账金额为1.5元");
				return;
			}
			// Same 1.5 floor as deposits: 0.99 is refused, while 1.5 and above go on to the
			// password prompt.
			if (amountFloat < 1.5f) {
				ToastUtils.showShort("最少转账金额为1.5元");
			} else {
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
		// The user cannot close the loading dialog; only the result callback below dismisses it.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		WithdrawManager withdrawRequest = WithdrawManager.getInstance();
		// The listener is set before withdraw is called, so its result reaches this view.
		withdrawRequest.setListener(new WithdrawManager.WithdrawListener() {

			@Override
			public void onResult(boolean success, String message) {
				if (success) {
					ToastUtils.showShort("出金操作成功");
					amountEdit.setText("");
					if (outListener != null) {
						outListener.onTransferSuccess();
					}
				} else {
					// A failure with an empty message closes the loading dialog without showing
					// any toast.
					if (!TextUtils.isEmpty(message)) {
						ToastUtils.showShort(message);
					}
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
		withdrawRequest.withdraw(password, amount);
	}

	public interface OutListener {

		void onTransferSuccess();
	}

	public void setOutListener(OutListener outListener) {
		this.outListener = outListener;
	}

	/**
	 * 输入框焦点变化的monnitor
	 */
	class AmountFocusListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Keeps the soft keyboard in step with focus on the amount field.
			if (hasFocus) {
				InputMethodUtil.showKeyboard(amountEdit, context);
			} else {
				InputMethodUtil.hideKeyboard(amountEdit, context);
			}
		}
	}
}
