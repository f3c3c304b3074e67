/*
 * Untitled dialog that shows a quote (category, current price, change and change percent) and
 * collects rise and fall thresholds from two text fields. onCreate looks up the views, setDetail
 * fills them and colours the price figures by the sign of the change, and the confirm button hands
 * both trimmed inputs to a StockDetailListener. Neither button dismisses the dialog.
 */
package com.belrilix.raltafen.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.belrilix.raltafen.R;

public class StockDetailDialog extends Dialog implements View.OnClickListener {
	
	private StockDetailListener listener;
	private TextView categoryView;
	private TextView nowPriceView;
	private TextView changeView;
	private TextView changePercentView;
	private EditText riseInput;
	private EditText fallInput;
	
	public StockDetailDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_kdetaile_remind_layout);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		initViews();
		setCanceledOnTouchOutside(false);
	}
	
	private void initViews() {
		categoryView = (TextView) findViewById(R.id.dialog_kdetail_category);
		nowPriceView = (TextView) findViewById(R.id.dialog_kdetail_now_price);
		changeView = (TextView) findViewById(R.id.dialog_kdetail_change);
		changePercentView = (TextView) findViewById(R.id.dialog_kdetail_changeper);
		riseInput = (EditText) findViewById(R.id.dialog_kdetail_rise_et);
		fallInput = (EditText) findViewById(R.id.dialog_kdetail_fall_et);
		findViewById(R.id.dialog_kdetail_confirm).setOnClickListener(this);
		findViewById(R.id.dialog_kdetail_cancel).setOnClickListener(this);
	}
	
	public void setDetail(String kcategory, String npriceuan, double pricechange, double pricechangeper) {
		// The view fields stay null until onCreate runs; in that case this guard is false and the
		// call changes nothing, so setDetail has to follow show().
		if (changePercentView != null || nowPriceView != null 
				|| changeView != null || changePercentView != null) {
			// A zero or positive change colours the three figures pink, and a negative change
			// colours them green.
			if(pricechange >= 0){
				nowPriceView.setTextColor(getContext().getResources().getColor(R.color.pink));
				changeView.setTextColor(getContext().getResources().getColor(R.color.pink));
				changePercentView.setTextColor(getContext().getResources().getColor(R.color.pink));
			} else {
				nowPriceView.setTextColor(getContext().getResources().getColor(R.color.green));
				changeView.setTextColor(getContext().getResources().getColor(R.color.green));
				changePercentView.setTextColor(getContext().getResources().getColor(R.color.green));
			}
			categoryView.setText(kcategory);
			nowPriceView.setText(npriceuan);
			// Non-negative values get an explicit plus sign and negative ones keep their own: 1.5
			// shows "+1.5", -0.3 shows "-0.3", and a percent of 2.0 shows "+2.0%".
			changeView.setText((pricechange >= 0 ? "+"+pricechange : pricechange)+"");
			changePercentView.setText((pricechangeper >= 0 ? "+"+pricechangeper : pricechangeper)+"%");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_kdetail_cancel:
			if (listener != null) {
				listener.onCancel();
			}
			break;
			
		case R.id.dialog_kdetail_confirm:
			if (listener != null) {
				String fall = fallInput.getText().toString().trim();
				String rise = riseInput.getText().toString().trim();
				// The rise value is passed first even though the fall field is read first; both
				// are trimmed strings and may be empty.
				listener.onConfirm(rise, fall);
			}
			break;

		default:
			break;
		}
	}
	
	public void setListener(StockDetailListener listener) {
		this.listener = listener;
	}
	
	public interface StockDetailListener {
		void onConfirm(String riseThan, String fallThan);
		void onCancel();
	}

}
