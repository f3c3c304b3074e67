/*
 * Collects a six-character trade password through an edit field and mirrors its length with six
 * dots. Each typed character is moved from the edit field into pwdBuilder, and the field is
 * emptied again. Releasing the delete key removes the last stored character. When the sixth
 * character arrives, the keyboard is hidden and the listener receives the full password.
 */
package com.belrilix.raltafen.ui.activity.transaction.transfer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrilix.raltafen.R;
import com.raltafen.util.KeyboardUtil;

/**
 * 资金转帐交易密码输入
 */
public class TransferPwdLayout extends LinearLayout {
	private Context context;
	/** 密码字符 */
	private StringBuilder pwdBuilder;
	private EditText pwdEdit;
	private LayoutInflater inflater;
	private ImageView pwdDot1;
	private ImageView pwdDot2;
	private ImageView pwdDot3;
	private ImageView pwdDot4;
	private ImageView pwdDot5;
	private ImageView pwdDot6;
	/** 密码6个圆点 */
	private ImageView[] pwdDots;
	private PwdCompleteListener listener;

	public TransferPwdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		pwdBuilder = new StringBuilder();
		initViews();
		// Requests the soft keyboard for the password field through KeyboardUtil once the views
		// exist.
		KeyboardUtil.showSoftInputDelayed(this.context, pwdEdit);
	}

	private void initViews() {
		View view = inflater.inflate(R.layout.transfer_pwd_layout, null);
		pwdEdit = (EditText) view.findViewById(R.id.sdk2_pwd_edit_simple);
		pwdDot1 = (ImageView) view.findViewById(R.id.transfer_pwd_iv_1);
		pwdDot2 = (ImageView) view.findViewById(R.id.transfer_pwd_iv_2);
		pwdDot3 = (ImageView) view.findViewById(R.id.transfer_pwd_iv_3);
		pwdDot4 = (ImageView) view.findViewById(R.id.transfer_pwd_iv_4);
		pwdDot5 = (ImageView) view.findViewById(R.id.transfer_pwd_iv_5);
		pwdDot6 = (ImageView) view.findViewById(R.id.transfer_pwd_iv_6);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Field initializers run before the constructor body, so textWatcher and keyListener are
		// already set when they are registered here.
		pwdEdit.addTextChangedListener(textWatcher);
		pwdEdit.setOnKeyListener(keyListener);
		pwdDots = new ImageView[] { pwdDot1, pwdDot2, pwdDot3, pwdDot4, pwdDot5, pwdDot6 };
		addView(view, params);
	}

	/**
	 * 监听输入的字符
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the field below triggers this method again with empty text; this check
			// makes that second pass do nothing.
			if (s.toString().length() != 0) {
				// Six or more characters arriving in one change are dropped, and so are characters
				// that would take the password past six digits.
				if (s.toString().length() < 6 && pwdBuilder.length() + s.length() <= 6) {
					pwdBuilder.append(s.toString());
					refreshDots();
				}
				// The field is emptied after every change, so it never holds password text; with
				// three stored digits, typing 4 appends it and lights the fourth dot.
				s.delete(0, s.length());
			}
		}
	};
	/**
	 * 监听是否有删除事件
	 */
	OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isDelPressed = false;
			// Acts only on key release and returns true then, so the deletion runs once per press.
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
				isDelPressed = true;
				deleteDigit();
			}
			return isDelPressed;
		}
	};

	/**
	 * 点亮圆点
	 */
	private void refreshDots() {
		String pwdString = pwdBuilder.toString();
		int length = pwdString.length();
		if (length <= 6) {
			// Lights the dot for the newest character: a length of 4 makes index 3 visible. The
			// length is at least 1 here because only non-empty text is appended.
			pwdDots[length - 1].setVisibility(View.VISIBLE);
		}
		// Reaching six characters ends input: the keyboard is hidden and the listener, if any,
		// gets the complete string.
		if (length == 6) {
			KeyboardUtil.hideSoftInput(context, pwdEdit);
			if (listener != null) {
				listener.onComplete(pwdString);
			}
		}
	}

	/**
	 * 删除一位密码
	 */
	private void deleteDigit() {
		String pwdString = pwdBuilder.toString();
		int length = pwdString.length();
		// Nothing happens on an empty password; otherwise the last character is removed and its
		// dot, at index length minus 1, is hidden.
		if (length != 0) {
			if (length > 0 && length <= 6) {
				pwdBuilder.delete(length - 1, length);
			}
			pwdDots[length - 1].setVisibility(View.INVISIBLE);
		}
	}

	public interface PwdCompleteListener {
		void onComplete(String password);
	}

	public void setListener(PwdCompleteListener listener) {
		this.listener = listener;
	}
}
