/*
 * Provides an amount input with plus and minus buttons, plus three quick-pick buttons that fill in
 * a third, half or all of a maximum set by setMaxNum. Clicks go through onClick. A long press
 * starts a thread that posts one step every 100 ms to the application handler until the button is
 * released. A text watcher disables the minus button whenever the text is exactly "0". Callers
 * read the amount with getNum and can set the text or the checked quick-pick button directly.
 */
package com.belrilix.raltafen.ui.activity.transaction.sell;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.raltafen.util.InputMethodUtil;

public class InputNumLayout extends LinearLayout implements View.OnClickListener {
	
	private final int limit = 100;
	
	private RadioButton numButton1;
	private RadioButton numButton2;
	private RadioButton numButton3;
	private View        addButton;
	private View        reduceButton;
	private EditText    amountEdit;
	private Context     context;
	
	// 用来做定时器
	private Handler handler;
	/**
	 * Stays 0 until setMaxNum is called, so until then every quick-pick button writes "0".
	 */
	private int     maxNum;
	
	public InputNumLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		handler = RaltaFenApplication.getMainHandler();
		
		initView();
	}
	
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.purchase_amount_layout, this);
		
		numButton1 = (RadioButton) findViewById(R.id.num_button_1);
		numButton2 = (RadioButton) findViewById(R.id.num_button_2);
		numButton3 = (RadioButton) findViewById(R.id.num_button_3);
		addButton = findViewById(R.id.amount_add);
		amountEdit = (EditText) findViewById(R.id.amount_edit);
		reduceButton = findViewById(R.id.amount_reduce);
		
		amountEdit.addTextChangedListener(new AmountTextWatcher());
		
		addButton.setOnClickListener(this);
		reduceButton.setOnClickListener(this);
		
		addButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Returning true consumes the long press, so no ordinary click is delivered when
				// the button is released.
				new Thread(new AddRepeater()).start();
				return true;
			}
		});
		
		reduceButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				new Thread(new ReduceRepeater()).start();
				return true;
			}
		});
		
		numButton1.setOnClickListener(this);
		numButton2.setOnClickListener(this);
		numButton3.setOnClickListener(this);
		
		amountEdit.setOnFocusChangeListener(new AmountFocusListener());
	}
	
	public void setMaxNum(int max) {
		maxNum = max;
	}
	
	public void setMaxNum(String max) {
		maxNum = Integer.parseInt(max);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		switch (id) {
			case R.id.amount_reduce:
				decreaseAmount();
				break;
			
			case R.id.amount_add:
				increaseAmount();
				break;
			
			case R.id.num_button_1:
				amountEdit.setText("" + thirdOf(maxNum));
				break;
			
			case R.id.num_button_2:
				amountEdit.setText("" + halfOf(maxNum));
				break;
			
			case R.id.num_button_3:
				amountEdit.setText("" + wholeOf(maxNum));
				break;
		}
	}
	
	private void increaseAmount() {
		String numStr = amountEdit.getText().toString();
		
		int num = 0;
		// Empty text counts as 0, so the first tap on plus gives "1".
		if (!TextUtils.isEmpty(numStr)) {
			num = Integer.parseInt(numStr);
		}
		
		amountEdit.setText("" + (num + 1));
	}
	
	private void decreaseAmount() {
		String numStr = amountEdit.getText().toString();
		
		// Empty text and exactly "0" are left unchanged, so stepping down stops at 0.
		if (!TextUtils.isEmpty(numStr) && !"0".equals(numStr)) {
			int num = Integer.parseInt(numStr);
			amountEdit.setText("" + (num - 1));
		}
	}
	
	class AddRepeater implements Runnable {
		@Override
		public void run() {
			// The press state is polled on this thread every 100 ms. The change itself is posted
			// to the handler so that increaseAmount runs there, and one more step can be posted
			// just before the release is seen.
			while (addButton.isPressed()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						increaseAmount();
					}
				});
				
				SystemClock.sleep(100);
			}
		}
	}
	
	class ReduceRepeater implements Runnable {
		@Override
		public void run() {
			while (reduceButton.isPressed()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						decreaseAmount();
					}
				});
				
				SystemClock.sleep(100);
			}
		}
	}
	
	class AmountTextWatcher implements TextWatcher {
		
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}
		
		@Override
		public void onTextChanged(CharSequence charSequence, int first, int i1, int i2) {
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			// Only the exact string "0" disables minus; an empty field or "00" keeps it enabled.
			if ("0".equals(editable.toString())) {
				reduceButton.setEnabled(false);
			} else {
				reduceButton.setEnabled(true);
			}
		}
	}
	
	class AmountFocusListener implements View.OnFocusChangeListener {
		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				InputMethodUtil.showKeyboard(amountEdit, context);
			} else {
				InputMethodUtil.hideKeyboard(amountEdit, context);
			}
		}
	}
	
	public void setNum(String num) {
		amountEdit.setText(num);
	}
	
	public int getNum() {
		String numString = amountEdit.getText().toString();
		// An empty field reads as 0.
		int retNum = 0;
		if (!TextUtils.isEmpty(numString)) {
			retNum = Integer.parseInt(numString);
		}
		
		return retNum;
	}
	
	public void setNumButton(int num) {
		// Values other than 1, 2 and 3 leave every button as it is.
		switch (num) {
			case 1:
				numButton1.setChecked(true);
				break;
			
			case 2:
				numButton2.setChecked(true);
				break;
			
			case 3:
				numButton3.setChecked(true);
				break;
		}
	}
	
	private int thirdOf(int num) {
		if (0 == num) return 0;
		
		// num / 3 is already integer division, so floor does not change it. A result of 0 is
		// raised to 1, so any positive maximum picks at least one: 10 gives 3 and 2 gives 1.
		int floor = (int) Math.floor(num / 3);
		return floor == 0 ? 1 : floor;
	}
	
	private int halfOf(int num) {
		if (0 == num) return 0;
		
		// The same rule applies to halves: 10 gives 5 and 1 gives 1.
		int floor = (int) Math.floor(num / 2);
		return floor == 0 ? 1 : floor;
	}
	
	private int wholeOf(int num) {
		return num;
	}
}
