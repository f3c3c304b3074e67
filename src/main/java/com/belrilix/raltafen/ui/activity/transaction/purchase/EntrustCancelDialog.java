/*
 * Asks the user to confirm cancelling a pending entrusted order. setData stores the ware id, price
 * and lot count. onCreate shows these together with the margin computed from them. Confirm calls
 * the EntrustCancelConfirmListener, which in EntrustAdapter sends the cancel request, and then
 * closes the dialog; cancel only closes it.
 */
package com.belrilix.raltafen.ui.activity.transaction.purchase;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.PriceFormat;
import com.belrilix.raltafen.trade.data.WareNames;

/**
 * 委托单撤销Dialog
 * 
 */
public class EntrustCancelDialog extends Dialog implements View.OnClickListener {

	/**
	 * Set by setData and read once in onCreate, so they must be set before show.
	 */
	private String wareId;
	private String price;
	private String num;

	/**
	 * Optional; with no listener, confirm only dismisses.
	 */
	private EntrustCancelConfirmListener listener;

	public void setListener(EntrustCancelConfirmListener listener) {
		this.listener = listener;
	}

	public EntrustCancelDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entrust_cancel_dialog);
		initViews();
	}

	private void initViews() {

		// 窗口适配
		Window window = this.getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// Width is 90% of the display width.
		params.width = (int) (display.getWidth() * 0.9);
		window.setAttributes(params);

		TextView wareTV = (TextView) this.findViewById(R.id.entrust_cancel_ware);
		TextView priceTV = (TextView) this.findViewById(R.id.entrust_cancel_price);
		TextView numTV = (TextView) this.findViewById(R.id.entrust_cancel_num);
		TextView bailMonTV = (TextView) this
				.findViewById(R.id.entrust_cancel_bail_money);

		View cancelView = this.findViewById(R.id.entrust_cancel_cancel);
		View sureView = this.findViewById(R.id.entrust_cancel_sure);

		cancelView.setOnClickListener(this);
		sureView.setOnClickListener(this);

		wareTV.setText(WareNames.getWareName(wareId) + wareId);
		priceTV.setText(price);
		numTV.setText(num + "手");

		// Margin is 10% of price times lots, the same rate the limit-order dialog uses. For price
		// "2800" and num "5" that gives 1400.0, which is cast to float and passed to formatPrice
		// as a string.
		float floatPrice = Float.parseFloat(price);
		int numb = Integer.parseInt(num);
		bailMonTV.setText(PriceFormat.formatPrice(""
				+ (float) (floatPrice * numb * 0.1)));
		
	}

	public void setData(String wareId, String price, String num) {
		this.wareId = wareId;
		this.price = price;
		this.num = num;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.entrust_cancel_cancel:
			EntrustCancelDialog.this.dismiss();
			break;
		case R.id.entrust_cancel_sure:
			// 撤销委托单
			if (listener != null) {
				listener.onConfirm();
			}
			EntrustCancelDialog.this.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 委托单撤销确认
	 * 
	 */
	public interface EntrustCancelConfirmListener {

		/**
		 * 撤销委托单
		 * 
		 */
		void onConfirm();

	}
}
