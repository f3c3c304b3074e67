/*
 * Inflates a deal-condition row with a checkbox and a price field, and keeps an optional price
 * range for that field. Focus on the price field drives the behaviour. Gaining focus shows a
 * custom toast with the range above the row and opens the keyboard. Losing focus hides the
 * keyboard, cancels that toast and clamps the typed price into the range. Callers set the range
 * with setPriceRange and read the flag and the raw price text.
 */
package com.belrilix.raltafen.ui.activity.transaction.sell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilix.raltafen.R;
import com.raltafen.util.InputMethodUtil;

public class DealConditionLayout extends LinearLayout {
	
	private double   priceMin = 0;
	private double   priceMax = 0;
	private Context  context;
	private View     layoutView;
	private CheckBox checkBox;
	private EditText priceEdit;
	private Toast    priceToast;
	private TextView toastText;
	
	public DealConditionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		initView();
	}
	
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.trade_deal_condition_layout, this);
		
		layoutView = findViewById(R.id.deal_condition_layout);
		checkBox = (CheckBox) findViewById(R.id.deal_condition_checkbox);
		priceEdit = (EditText) findViewById(R.id.deal_condition_price);
		priceEdit.setOnFocusChangeListener(new PriceFocusListener());
	}
	
	public void setPriceRange(double min, double max) {
		priceMin = min;
		priceMax = max;
	}
	
	public double getPriceMin() {
		return priceMin;
	}
	
	public double getPriceMax() {
		return priceMax;
	}
	
	/**
	 * A checked box gives "B" and an unchecked one gives "A".
	 */
	public String getConditionFlag() {
		return checkBox.isChecked() ? "B" : "A";
	}
	
	public String getPrice() {
		return priceEdit.getText().toString();
	}
	
	private void checkPriceRange() {
		String priceStr = priceEdit.getText().toString();
		
		if (!TextUtils.isEmpty(priceStr)) {
			// A lone "." is skipped, and a range with either bound at 0 turns clamping off. With
			// range 10 to 20, typing 25 becomes "20.0" and typing 5 becomes "10.0", because the
			// double bound is turned into text.
			if (!".".equals(priceStr) && 0 != priceMax && 0 != priceMin) {
				float price = Float.parseFloat(priceStr);
				if (price > priceMax) {
					priceEdit.setText("" + priceMax);
				} else if (price < priceMin) {
					priceEdit.setText("" + priceMin);
				}
			}
		}
	}
	
	private void showPriceToast() {
		View contentView = View.inflate(context, R.layout.toast_price_layout, null);
		toastText = (TextView) contentView.findViewById(R.id.toast_price_message);
		toastText.setText("价格范围: " + priceMin + "~" + priceMax);
		
		priceToast = new Toast(context);
		
		// The toast text is given the row's width, so the message spans the row.
		int layoutWith = layoutView.getWidth();
		LinearLayout.LayoutParams toastParams = new LinearLayout.LayoutParams(layoutWith,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		toastText.setLayoutParams(toastParams);
		
		toastText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		int height = toastText.getMeasuredHeight();
		
		int[] location = { 0, 0 };
		layoutView.getLocationInWindow(location);
		
		int xOffset = location[0];
		int yOffset = location[1];
		int orgHeight = layoutView.getHeight();
		
		// Places the toast just above the row. With the row at window y 800, a row height of 100
		// and a toast height of 60, the toast's top is at 640.
		priceToast.setGravity(Gravity.LEFT | Gravity.TOP, xOffset, yOffset - orgHeight - height);
		priceToast.setView(contentView);
		priceToast.setDuration(Toast.LENGTH_SHORT);
		priceToast.show();
	}
	
	class PriceFocusListener implements View.OnFocusChangeListener {
		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				showPriceToast();
				InputMethodUtil.showKeyboard(priceEdit, context);
			} else {
				InputMethodUtil.hideKeyboard(priceEdit, context);
				if (null != priceToast) {
					priceToast.cancel();
				}
				checkPriceRange();
			}
		}
	}
}
