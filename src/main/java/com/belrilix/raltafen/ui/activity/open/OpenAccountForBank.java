/*
 * Binds a bank card during account opening. The user picks a bank from a grid, built from a JSON
 * list in shared preferences or, when that is absent or unreadable, from resource arrays. The user
 * then enters card number and phone, which are checked (phone length, card length 16–19 and a Luhn
 * check digit) before a signing SMS is requested; that request is followed by a re-login and a
 * 60-second resend countdown. Signing requires both agreement boxes, the typed code and the SMS
 * result, and sends the card and phone captured at SMS time. On success, the page opens
 * OpenAccountChange and returns RESULT_CLOSE; on plain exit, it returns RESULT_REFRESH only if an
 * SMS was requested.
 */
package com.belrilix.raltafen.ui.activity.open;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.account.request.ContractSigner;
import com.belrilix.raltafen.account.request.SignCodeRequester;
import com.belrilix.raltafen.account.MessageListener;
import com.belrilix.raltafen.account.UserManager;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.raltafen.util.SharedPrefsUtils;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.AccountEditText;
import com.belrilix.raltafen.widget.LoadingDialog2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡绑定的页面
 */
public class OpenAccountForBank extends BaseActivity implements View.OnClickListener {

	private static final String TAG = OpenAccountForBank.class.getSimpleName();
	private GridView bankGrid;
	private AccountEditText cardEdit, mobileEdit;
	private EditText identityEdit;
	private TextView nextButton,getSmsButton;
	private FrameLayout selectedBankContainer;
	private View gridContainer, selectedContent, arrowView, rootView;
	private CheckBox agreeCheck, agreeZstCheck;
	private ArrayList<BankItem> bankList;
	/**
	 * accountName and identity come from the launching intent and are passed first to both the SMS
	 * and the signing request. smsCode holds the message from a successful SMS request and must be
	 * non-empty before signing.
	 */
	private String accountName,identity,tradeId,smsCode;
	/**
	 * bankName and bankCode are set by onBankSelected; bankCard and phone are set by
	 * validateInputs and are not read again from the inputs when signing.
	 */
	private String bankName,bankCode,bankCard,phone;
	private LoadingDialog2 loadingDialog;
	private Handler mainHandler = RaltaFenApplication.getMainHandler();
	/**
	 * smsRequested decides whether exitPage sets RESULT_REFRESH.
	 */
	private boolean smsRequested = false,initialFlag = true;
	/**
	 * Seconds left before the SMS button works again; reset to 60 when the countdown ends.
	 */
	private int countdown = 60;

	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.open_account_bank_layout);
		Intent intent = getIntent();
		accountName = intent.getStringExtra("name");
		identity = intent.getStringExtra("identity");
		String tradeIdExtra = intent.getStringExtra("tradeId");
		// tradeId is overwritten only by a non-empty extra.
		if(!TextUtils.isEmpty(tradeIdExtra)) {
			tradeId = tradeIdExtra;
		}
		bindBankViews();
		loadBankList();
	}

	/**
	 * 初始化页面
	 */
	private void bindBankViews() {
		rootView = findViewById(R.id.open_bank_father);
		View backView = findViewById(R.id.open_bank_back);
		TextView nameView = (TextView) findViewById(R.id.open_bank_name);
		// The holder name comes from the intent and is shown read-only.
		nameView.setText(accountName);
		selectedBankContainer = (FrameLayout) findViewById(R.id.open_bank_selected_bank);
		arrowView = findViewById(R.id.open_bank_arrow);
		gridContainer = findViewById(R.id.open_bank_grid_container);
		bankGrid = (GridView) findViewById(R.id.open_bank_grid);
		selectedContent = findViewById(R.id.open_bank_selected_content);
		cardEdit = (AccountEditText) findViewById(R.id.open_bank_card);
		mobileEdit = (AccountEditText) findViewById(R.id.open_bank_mobile);
		identityEdit = (EditText) findViewById(R.id.open_bank_identity);
		getSmsButton = (TextView) findViewById(R.id.open_bank_get_identity);
		agreeCheck = (CheckBox) findViewById(R.id.open_bank_checked);
		agreeZstCheck = (CheckBox) findViewById(R.id.open_bank_checked_zst);
		View xyView = findViewById(R.id.open_bank_agreement);
		View zstXyView = findViewById(R.id.open_bank_agreement_zst);
		nextButton = (TextView) findViewById(R.id.open_bank_next);
		nextButton.setClickable(false);
		backView.setOnClickListener(this);
		selectedBankContainer.setOnClickListener(this);
		arrowView.setOnClickListener(this);
		getSmsButton.setOnClickListener(this);
		xyView.setOnClickListener(this);
		zstXyView.setOnClickListener(this);

		bankGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The grid position indexes bankList directly, so the adapter must keep the list
				// order.
				onBankSelected(position);

			}
		});

	}

	/**
	 * 选择银行绑定
	 */
	private void onBankSelected(int position) {
		// Each selection replaces the previous one, so the container only ever holds one inflated
		// row.
		selectedBankContainer.removeAllViews();
		View itemView = View.inflate(this, R.layout.open_bank_select_bank, null);
		BankItem bankItem = bankList.get(position);
		ImageView iconView = (ImageView) itemView.findViewById(R.id.select_bank_icon);
		// Items from the resource fallback have no URL and use their bundled drawable; JSON items
		// load their "pic" URL with Glide.
		if(TextUtils.isEmpty(bankItem.iconUrl)) {
			iconView.setImageDrawable(bankItem.iconDrawable);
		} else {
			Glide.with(this).load(bankItem.iconUrl).into(iconView);
		}
		TextView nameView = (TextView) itemView.findViewById(R.id.select_bank_name);
		nameView.setText(bankItem.name);
		bankName = bankItem.name;
		bankCode = bankItem.code;
		TextView dealView = (TextView) itemView.findViewById(R.id.select_bank_deal);
		dealView.setText(bankItem.subtitle);
		selectedBankContainer.addView(itemView);
		// Choosing a bank also collapses the grid and reveals the form below.
		gridContainer.setVisibility(View.GONE);
		selectedContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 银行列表
	 */
	private void loadBankList() {
		// The list is always rebuilt from scratch, then handed to a new adapter whatever its
		// source.
		bankList = new ArrayList<BankItem>();
		String banks = SharedPrefsUtils.getValue(SharedPrefsUtils.BANK_NAME);
		// Each entry must have "bcode", "bname", "limit" and "pic"; a missing key raises
		// JSONException.
		if(banks != null) {
			try {
				JSONArray bankArray = new JSONArray(banks);
				for(int i = 0; i < bankArray.length(); i++) {
					JSONObject bank = bankArray.getJSONObject(i);
					BankItem bankItem = new BankItem();
					bankItem.code = bank.getString("bcode");
					bankItem.name = bank.getString("bname");
					bankItem.subtitle = bank.getString("limit");
					bankItem.iconUrl = bank.getString("pic");
					bankList.add(bankItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Entries parsed before the failure are discarded, so the list is never half JSON
				// and half local data.
				bankList.clear();
				loadLocalBanks();
			}
		} else {
			loadLocalBanks();
		}
		bankGrid.setAdapter(new BankListAdapter(OpenAccountForBank.this, bankList));
	}

	private void loadLocalBanks() {
		String[] ids = getResources().getStringArray(R.array.bank_id);
		String[] names = getResources().getStringArray(R.array.bank_name);
		TypedArray icons = getResources().obtainTypedArray(R.array.bank_pic);
		String[] limits = getResources().getStringArray(R.array.bank_limit);
		// The four resource arrays are read in parallel by index, so each must have at least as
		// many entries as bank_id.
		for (int i = 0; i < ids.length; i++) {
			BankItem bankItem = new BankItem(ids[i], names[i], limits[i], icons.getDrawable(i));
			bankList.add(bankItem);
		}
		// The TypedArray is recycled only after all drawables have been taken.
		icons.recycle();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
		// Uses nextButton, which bindBankViews sets in setupContentView.
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_bank_back:
			exitPage();
			break;
		case R.id.open_bank_selected_bank:
		case R.id.open_bank_arrow:
			// The selected-bank row and the arrow both toggle the grid; visibility is the only
			// state that says whether it is open.
			if (gridContainer.getVisibility() == View.VISIBLE) {
				gridContainer.setVisibility(View.GONE);
				bankGrid.setVisibility(View.GONE);
			} else {
				gridContainer.setVisibility(View.VISIBLE);
				bankGrid.setVisibility(View.VISIBLE);
			}
			rootView.invalidate();
			break;

		case R.id.open_bank_get_identity:
			requestSms();
			break;

		case R.id.open_bank_agreement:
			Intent closeAgree = new Intent(this,X5WebActivity.class);
			closeAgree.putExtra("title", "交易商入市协议书");
			closeAgree.putExtra("uri", ApiUrls.TRADER_AGREEMENT_URL);
			startActivity(closeAgree);
			break;

		case R.id.open_bank_agreement_zst:
			Intent zstAgree = new Intent(this,X5WebActivity.class);
			zstAgree.putExtra("title", "浙商存管通确认书");
			zstAgree.putExtra("uri", ApiUrls.ZST_CONFIRMATION_URL);
			startActivity(zstAgree);
			break;
		
		case R.id.open_bank_next:
			signAgreement();
			break;
		default:
			break;
		}
	}

	/**
	 * 短信验证码倒计时
	 */
	private void startCountdown() {
		// The button shows "60秒" at once and cannot be clicked. Each second the runnable lowers
		// the count and posts itself again: after 60 s it shows "0秒", and on the next tick it
		// resets to 60 and becomes clickable.
		getSmsButton.setText(countdown + "秒");
		getSmsButton.setClickable(false);
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(countdown == 0) {
					countdown = 60;
					getSmsButton.setText("获取短信");
					getSmsButton.setClickable(true);
				} else {
					getSmsButton.setText(--countdown + "秒");
					mainHandler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}
	
	private void requestSms() {
		if (validateInputs()) {
			// Set before the request is sent, so RESULT_REFRESH is returned even if the request
			// fails.
			smsRequested = true;
			showLoading();
			new SignCodeRequester().requestSignCode(identity, accountName, bankName, bankCode, bankCard, phone, new MessageListener() {

						@Override
						public void showSuccess(String msg) {
							// The success message is kept as smsCode; signAgreement sends it
							// together with the code the user types.
							smsCode = msg;
							// The loading dialog stays open; relogin closes it.
							relogin();
						}

						@Override
						public void showError(String msg) {
							hideLoading();
							ToastUtils.showLong(msg);
						}
					});
		}
	}

	private void relogin() {
		// Whether or not a user is logged in, and whatever the login result, the same toast
		// appears and the countdown starts.
		UserBean user = RaltaFenApplication.getCurrentUser();
		if(user != null) {
			UserManager.getInstance().login(this, user.getMobile(), user.getPass(), new UserManager.LoginCallback() {
				@Override
				public void onResult(boolean successful, String msg) {
					hideLoading();
					ToastUtils.showLong("发送成功,请查收短信");
					startCountdown();
				}
			});
		} else {
			hideLoading();
			ToastUtils.showLong("发送成功,请查收短信");
			startCountdown();
		}
	}

	/**
	 * 验证是否填写完整
	 * @return boolean
	 */
	private boolean validateInputs() {
		// Also stores the space-free phone and card into the fields that the SMS and signing
		// requests use.
		phone = mobileEdit.getTextWithinSpace();
		bankCard = cardEdit.getTextWithinSpace();
		// Only a minimum of 11 characters is required for the phone.
		if (phone.length() < 11) {
			ToastUtils.showShort("请输入正确的手机号");
			return false;
		}
		int bankLength = bankCard.length();
		if(bankLength < 16 || bankLength > 19) {
			ToastUtils.showShort("银行卡长度不正确");
			return false;
		}
		// Reached only for 16–19 characters, so the substring in checkBankCard never gets a
		// negative end index.
		if(!checkBankCard(bankCard)) {
			ToastUtils.showShort("请输入正确的银行卡号");
			return false;
		}
		return true;
	}

	/**
	 * 通过Luhn算法验证银行卡号是否有效
	 */
    public boolean checkBankCard(String cardId) {   
    	// The last character is the check digit; the rest must produce the same digit. 'N' marks a
    	// prefix that is blank or not all digits, which always fails.
    	char bit = getBankCardCheckCode(cardId.substring(0, cardId.length() - 1));
        return (bit != 'N') && (cardId.charAt(cardId.length() - 1) == bit);
    }
   
    public char getBankCardCheckCode(String nonCheckCodeCardId){   
       if(nonCheckCodeCardId == null || nonCheckCodeCardId.trim().length() == 0
               || !nonCheckCodeCardId.matches("\\d+")) { 
           return 'N';   
       }
       char[] chs = nonCheckCodeCardId.trim().toCharArray();
       int luhmSum = 0;
       // Walking from the rightmost digit of the prefix, digits at even j are doubled, and a
       // two-digit product is replaced by the sum of its digits. For the prefix 7992739871 this
       // gives 2+7+7+9+6+7+4+9+9+7 = 67.
       for(int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
           int k = chs[i] - '0';
           if(j % 2 == 0) { 
               k *= 2;   
               k = k / 10 + k % 10;   
           }   
           luhmSum += k;   
       }
       // The check digit brings the sum up to a multiple of 10: for 67 it is 10 − 7 = 3, so
       // 79927398713 passes. A sum already divisible by 10 gives '0'.
       return (luhmSum % 10 == 0) ? '0' : (char)((10 - luhmSum % 10) + '0');
    }

    private void signAgreement() {
		if(!agreeCheck.isChecked()) {
			ToastUtils.showShort("请先阅读交易商入市协议书");
			return;
		}
		if(!agreeZstCheck.isChecked()) {
			ToastUtils.showShort("请先阅读浙商存管通确认书");
			return;
		}
		// This local identity is the typed verification code and hides the field; the intent value
		// is passed as this.identity below.
		String identity = identityEdit.getText().toString();
		if(TextUtils.isEmpty(identity)) {
			ToastUtils.showShort("请填写验证码");
			return;
		}
		if(TextUtils.isEmpty(smsCode)) {
			ToastUtils.showShort("短信验证为空");
			return;
		}
		showLoading();
		// The bank, card and phone are the values stored at SMS-request time, even if the inputs
		// have since been edited.
		new ContractSigner().openAccount(this.identity, accountName, bankName, bankCode, bankCard, phone, smsCode, identity, new MessageListener() {
			@Override
			public void showSuccess(final String msg) {
				hideLoading();
				// After 1000 ms the page opens OpenAccountChange, returns RESULT_CLOSE with
				// isClose set to true, and finishes.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showLong("签约成功");
						Intent intent = new Intent(OpenAccountForBank.this,OpenAccountChange.class);
						startActivity(intent);
						Intent resultIntent = new Intent();
						resultIntent.putExtra("isClose",true);
						setResult(OpenAccountForInfo.RESULT_CLOSE, resultIntent);
						finishActivity();
					}
				}, 1000);
			}
			
			@Override
			public void showError(String msg) {
				hideLoading();
				// Errors keep the page open with the entered data, so signing can be retried.
				ToastUtils.showShort(msg);
			}
		});
	}

	private void hideLoading() {
		// Dismissed only if showing, so repeated calls are harmless.
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void showLoading() {
		// Created once, then reused; it cannot be cancelled, so only hideLoading closes it.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(this);
			loadingDialog.setMessage("数据加载中...");
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the back button, including the RESULT_REFRESH rule.
		exitPage();
	}
	
	private void exitPage() {
		// RESULT_REFRESH tells the caller that an SMS was requested; otherwise no result is set
		// here.
		if(smsRequested) {
			setResult(OpenAccountForInfo.RESULT_REFRESH);
		}
		finishActivity();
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
