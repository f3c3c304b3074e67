/*
 * Logs a user in with a mobile number and password by passing both to UserManager.login. initViews
 * connects the buttons and a checkbox that shows or hides the password. login checks the input,
 * shows a dialog that cannot be cancelled, and on success waits one second before it dismisses the
 * dialog, shows the message, hides the keyboard and finishes. On failure it shows the message and
 * dismisses the dialog at once, while forget and register open their screens in place of this one.
 */
package com.belrilix.raltafen.ui.activity.person.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.account.UserManager;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.widget.LoadingDialog2;
import com.raltafen.util.InputMethodUtil;
import com.raltafen.util.ToastUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = LoginActivity.class.getSimpleName();

	private EditText mobileInput;
	private EditText passwordInput;
	/**
	 * Created on first use in showLoadingDialog and reused for later attempts.
	 */
	private LoadingDialog2 loadingDialog;
	private String mobile;

	private Handler mainHandler = RaltaFenApplication.getMainHandler();

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
		initActionBar();
	}

	@Override
	protected void initViews() {
		mobileInput = (EditText) findViewById(R.id.login_mobile);
		passwordInput = (EditText) findViewById(R.id.login_pass);
		CheckBox passwordButton = (CheckBox) findViewById(R.id.login_pass_button);
		View login = findViewById(R.id.login_go);
		View forget = findViewById(R.id.login_forget);
		View regist = findViewById(R.id.login_fast_regist);

		login.setOnClickListener(this);
		forget.setOnClickListener(this);
		regist.setOnClickListener(this);

		passwordButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the password with the visible-password variation; unchecked
				// restores text with the password variation, which masks input again.
				if (isChecked) {
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_pass_button:
			passwordInput
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			break;
		case R.id.login_go:
			// The analytics event fires before validation, so it also counts taps that fail the
			// input checks.
			StatService.onEvent(this, "login_go","LoginActivity");
			login();
			break;
		case R.id.login_forget:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			finishCurrent();
			break;
		case R.id.login_fast_regist:
			startActivity(new Intent(this, RegisterActivity.class));
			finishCurrent();
			break;
		case R.id.actionbar_back_image:
			finishCurrent();
			break;
		default:
			break;

		}
	}

	private void login() {
		mobile = mobileInput.getText().toString();
		// Only the length is checked: any input of 11 or more characters passes, e.g.
		// "abcdefghijk".
		if (mobile.length() < 11) {
			ToastUtils.showShort("请填写手机号");
			return;
		}
		String password = passwordInput.getText().toString();
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showShort("请填写密码");
			return;
		}
		showLoadingDialog();
		// The callback runs once per attempt; success and failure both end by dismissing the
		// dialog, so it cannot stay on screen.
		UserManager.getInstance().login(this, mobile, password,
				new UserManager.LoginCallback() {

					@Override
					public void onResult(boolean success, final String message) {
						if (success) {
							// The 1000 ms delay keeps the dialog up before the message, keyboard
							// hiding and finish.
							mainHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									dismissLoadingDialog();
									ToastUtils.showShort(message);
									InputMethodUtil.hideKeyboard(mobileInput,
											LoginActivity.this);
									finishActivity();
								}
							}, 1000);
						} else {
							// On failure the dialog is closed at once and the inputs stay filled
							// for another try.
							ToastUtils.showLong(message);
							dismissLoadingDialog();
						}
					}
				});

	}

	@Override
	public void onBackPressed() {
		// Back finishes right away, with no confirmation dialog.
		finishCurrent();
	}

	private void finishCurrent() {
		finishActivity();
	}

	private void initActionBar() {
		ImageView leftImageView = (ImageView) findViewById(R.id.actionbar_back_image);
		TextView centerText = (TextView) findViewById(R.id.actionbar_title_center_text);
		centerText.setVisibility(View.VISIBLE);
		centerText.setText("登录");
		leftImageView.setVisibility(View.VISIBLE);
		leftImageView.setOnClickListener(this);
	}

	private void showLoadingDialog() {
		// The message and non-cancelable setting are applied only once, when the dialog is first
		// built.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(this);
			loadingDialog.setMessage("登录中");
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		// The isShowing check makes a second dismiss call do nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		// Paired with onPause so analytics can time how long this screen is shown.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
