/*
 * Shows a confirmation for a limit order before it is placed. The caller stores the side, ware id,
 * price and lot count with setOrderInfo and then shows the dialog. onCreate builds every label
 * from those stored values, and the side code "B" or "S" picks the wording and the colour of the
 * confirm button. The margin and fee figures are derived from price times lots. Confirm notifies
 * the registered BuyLimitListener and closes the dialog, while cancel only closes it.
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
 * 限价交易确认Dialog
 * 
 */
public class BuyLimitDialog extends Dialog implements View.OnClickListener {

	/**
	 * The order values are read only once, in initViews during onCreate, so setOrderInfo must run
	 * before the dialog is first shown.
	 */
	private String side;
	private String wareId;
	private String price;
	private String num;
	/**
	 * Kept for resource lookups, here the confirm button's background colours.
	 */
	private Context context;

	/**
	 * Optional; with no listener set, confirm just closes the dialog.
	 */
	private BuyLimitListener listener;

	public void setListener(BuyLimitListener listener) {
		this.listener = listener;
	}

	public BuyLimitDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_limit_dialog);
		initViews();
	}

	private void initViews() {

		// 窗口适配
		Window window = this.getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog is 90% of the display width, so a 1080 px wide display gives 972 px.
		params.width = (int) (display.getWidth() * 0.9);
		window.setAttributes(params);

		TextView wareTV = (TextView) this.findViewById(R.id.buy_limit_ware);
		TextView priceTV = (TextView) this.findViewById(R.id.buy_limit_price);
		TextView priceNameTV = (TextView) this
				.findViewById(R.id.buy_limit_price_name);
		TextView numTV = (TextView) this.findViewById(R.id.buy_limit_num);
		TextView numNameTV = (TextView) this.findViewById(R.id.buy_limit_num_name);
		TextView bailMonTV = (TextView) this
				.findViewById(R.id.buy_limit_bail_money);
		TextView chargeMonTV = (TextView) this
				.findViewById(R.id.buy_limit_charge_money);

		View cancelView = this.findViewById(R.id.buy_limit_cancel);
		TextView sureButton = (TextView) this.findViewById(R.id.buy_limit_sure);

		cancelView.setOnClickListener(this);
		sureButton.setOnClickListener(this);

		// A side other than "B" or "S" keeps the labels and button styling from the layout.
		if ("B".equals(side)) {
			priceNameTV.setText("买入价格");
			numNameTV.setText("买入数量");
			sureButton.setText("确定买入");
			sureButton.setBackgroundColor(context.getResources().getColor(
					android.R.color.holo_red_light));
		} else if ("S".equals(side)) {
			priceNameTV.setText("卖出价格");
			numNameTV.setText("卖出数量");
			sureButton.setText("确定卖出");
			sureButton.setBackgroundColor(context.getResources().getColor(
					android.R.color.holo_green_light));
		}

		// The ware's display name is prefixed to its id.
		wareTV.setText(WareNames.getWareName(wareId) + wareId);
		priceTV.setText(price);
		numTV.setText(num + "手");

		// Margin is 10% and fee 0.08% of lots times price. For price "3500.5" and num "2" that
		// gives 700.1 and 5.6008. Each product is cast to float and turned into a string before
		// PriceFormat.formatPrice formats it.
		float floatPrice = Float.parseFloat(price);
		int numb = Integer.parseInt(num);
		bailMonTV.setText(PriceFormat.formatPrice(""
				+ (float) (numb * floatPrice * 0.1)));
		chargeMonTV.setText(PriceFormat.formatPrice(""
				+ (float) (floatPrice * numb * 0.0008)));

	}

	/**
	 * Only stores the values. Views are filled once in onCreate, so a call made after the dialog
	 * was created does not change what it shows.
	 */
	public void setOrderInfo(String side, String wareId, String price,
			String num) {
		this.side = side;
		this.wareId = wareId;
		this.price = price;
		this.num = num;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buy_limit_cancel:
			BuyLimitDialog.this.dismiss();
			break;
		// The listener always receives true and is called before the dismiss; the cancel path
		// never calls it.
		case R.id.buy_limit_sure:
			if (listener != null) {
				listener.onConfirm(true);
			}
			BuyLimitDialog.this.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 限价交易确认Listener
	 * 
	 */
	public interface BuyLimitListener {

		/**
		 * 确认下单
		 * 
		 */
		void onConfirm(boolean confirmed);

	}
}
