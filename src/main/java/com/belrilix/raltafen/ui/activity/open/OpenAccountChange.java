/*
 * Collects a new trade password and a new fund password, each typed twice, and checks them locally
 * before sending all four values through the TradePasswordSetter singleton. On a successful
 * result, the page logs in again with the current user's stored mobile and password, shows a
 * success dialog, and finishes one second after it is confirmed. One loading dialog stays up
 * across both network calls. While exitAllowed is false, the close button and the back key both
 * lead to a confirmation dialog instead of closing at once.
 */
package com.belrilix.raltafen.ui.activity.open;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.account.request.TradePasswordSetter;
import com.belrilix.raltafen.account.UserManager;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog2;
import com.belrilix.raltafen.widget.dialog.SuccessDialog;

/**
 * 开户 交易密码资金密码设置页面
 */
public class OpenAccountChange extends BaseActivity implements View.OnClickListener {

	private static final String TAG = OpenAccountChange.class.getSimpleName();
	/**
	 * Filled from the four inputs at the start of each submitChange call; the same four strings
	 * are then passed to TradePasswordSetter.setPasswords.
	 */
	private String	tradePwdText, tradePwdRepeatText, moneyPwdText,
			moneyPwdRepeatText, storedTradePwd;
	private UserBean user;
	private EditText tradePwdEdit, tradePwdRepeatEdit, moneyPwdEdit, moneyPwdRepeatEdit;
	private View sureButton, successView;
	/**
	 * While false, confirmExit asks before finishing; when true, it finishes without asking.
	 */
	private boolean exitAllowed = false;
	/**
	 * Shared application main-thread handler, used only to delay the final finish.
	 */
	private Handler mainHandler = RaltaFenApplication.getMainHandler();
	private LoadingDialog2 loadingDialog;

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.open_account_change_activity);
		bindFormViews();
		loadUser();
	}

	private void bindFormViews() {
		View closeView = findViewById(R.id.open_change_back);
		tradePwdEdit = (EditText) findViewById(R.id.open_change_trade_pwd);
		tradePwdRepeatEdit = (EditText) findViewById(R.id.open_change_trade_pwd_repeat);
		moneyPwdEdit = (EditText) findViewById(R.id.open_change_money_pwd);
		moneyPwdRepeatEdit = (EditText) findViewById(R.id.open_change_money_pwd_repeat);
		sureButton = findViewById(R.id.open_change_sure);
		successView = findViewById(R.id.open_change_success);
		closeView.setOnClickListener(this);
		sureButton.setOnClickListener(this);
	}

	private void loadUser() {
		user = RaltaFenApplication.getCurrentUser();
		// Stays null when no user is logged in.
		storedTradePwd = user != null ? user.getTradePwd() : null;
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_change_back:
			confirmExit();
			break;
		case R.id.open_change_sure:
			StatService.onEvent(this, "open_change_sure", "OpenAccountChange");
			submitChange();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * The close button and onBackPressed both route here. The positive button finishes the page;
	 * the negative button has an empty handler, so the dialog simply closes and the page stays.
	 */
	private void confirmExit() {
		if (exitAllowed ) {
			finishActivity();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(OpenAccountChange.this);
			builder.setMessage("不修改初始密码,不能进行正常的交易操作,确定退出吗?");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishActivity();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
		}
	}
	
	/**
	 * 提交修改
	 */
	private void submitChange() {
		tradePwdText = tradePwdEdit.getText().toString();
		tradePwdRepeatText = tradePwdRepeatEdit.getText().toString();
		moneyPwdText = moneyPwdEdit.getText().toString();
		moneyPwdRepeatText = moneyPwdRepeatEdit.getText().toString();
		// The checks run in order and the first one that fails shows a toast and stops. For
		// example, a 5-character trade password fails the 6–10 length rule before the repeat is
		// compared. A fund password is accepted only at exactly 6 characters.
		if (TextUtils.isEmpty(tradePwdText) || TextUtils.isEmpty(tradePwdRepeatText)
				|| TextUtils.isEmpty(moneyPwdText) || TextUtils.isEmpty(moneyPwdRepeatText)) {
			ToastUtils.showShort("密码不能为空");
		} else if (tradePwdText.length() < 6 || tradePwdText.length() > 10) {
			ToastUtils.showLong("交易密码长度在6到10位");
		} else if (!tradePwdText.equals(tradePwdRepeatText)) {
			ToastUtils.showShort("交易密码不一致");
		} else if (moneyPwdText.length() != 6) {
			ToastUtils.showShort("资金密码为6位数字");
		} else if (!moneyPwdText.equals(moneyPwdRepeatText)) {
			ToastUtils.showShort("资金密码不一致");
		} else {
			// The current user is read again here, not taken from loadUser, so the request goes to
			// whoever is logged in at submit time; with no user nothing is sent.
			user = RaltaFenApplication.getCurrentUser();
			if (user == null) {
				ToastUtils.showLong("账号异常");
			} else {
				TradePasswordSetter passwordSetter = TradePasswordSetter.getInstance();
				showLoading();
				// The listener is registered on the shared setter before setPasswords is called.
				passwordSetter.setListener(new TradePasswordSetter.TradePasswordListener() {
					@Override
					public void onResult(boolean successful, String msg) {
						if (successful) {
							// Loading is not hidden on success; relogin hides it when the login
							// finishes, so one dialog covers both calls.
							relogin();
						} else {
							hideLoading();
							ToastUtils.showLong("修改失败");
						}
					}
				});
				passwordSetter.setPasswords(tradePwdText, tradePwdRepeatText, moneyPwdText, moneyPwdRepeatText);
			}
		}
	}
	
	private void relogin() {
		// Uses the user captured in submitChange. If the login fails, only the loading dialog is
		// dismissed: no success dialog and no finish.
		UserManager.getInstance().login(this, user.getMobile(), user.getPass(), new UserManager.LoginCallback() {
			@Override
			public void onResult(boolean successful, String msg) {
				hideLoading();
				if(successful) {
					showSuccessDialog();
				}
			}
		});
	}
	
	private void showSuccessDialog() {
		SuccessDialog dialog = new SuccessDialog(this, "恭喜您修改成功!");
		dialog.setConfirmListener(new SuccessDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				finishDelayed();
			}
		});
		dialog.show();
	}
	
	private void finishDelayed() {
		// Waits 1000 ms on the main handler after the success dialog is confirmed, then finishes.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finishActivity();
			}
		}, 1000);
	}

	private void showLoading() {
		// Built once and reused for later submits. It cannot be cancelled, so only hideLoading
		// closes it.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(this);
			loadingDialog.setMessage("数据加载中");
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}
	
	private void hideLoading() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		// The page-stats calls come before the super calls in both onResume and onPause.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
