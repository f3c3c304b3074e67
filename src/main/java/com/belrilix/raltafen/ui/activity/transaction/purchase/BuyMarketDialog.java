/*
 * Shows a confirmation for a market order before it is placed, with the same flow as the
 * limit-order dialog. setOrderInfo stores the side, ware id, price and lot count, and onCreate
 * turns them into labels, a side-specific confirm button, and margin and fee amounts. Here the
 * price is parsed as a double inside a try block, so unparseable input is logged and the amounts
 * fall back to zero. Confirm calls the BuyMarketListener with true and closes the dialog; cancel
 * only closes it.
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
import com.raltafen.util.LogUtil;

/**
 * 市价交易确认Dialog
 * 
 */
public class BuyMarketDialog extends Dialog implements View.OnClickListener {

	/**
	 * Read only when onCreate runs initViews, so they must be set beforehand through setOrderInfo.
	 */
	private String side;
	private String wareId;
	private String price;
	private String num;
	private Context context;
	
	private BuyMarketListener listener;
	
	public void setListener(BuyMarketListener listener) {
		this.listener = listener;
	}

	public BuyMarketDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_market_dialog);
		initViews();
	}

	private void initViews() {

		// 窗口适配
		Window window = this.getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// Width is 90% of the display width; for example, 720 px gives 648 px.
		params.width = (int) (display.getWidth() * 0.9);
		window.setAttributes(params);

		TextView wareTV = (TextView) this.findViewById(R.id.buy_market_ware);
		TextView priceTV = (TextView) this.findViewById(R.id.buy_market_price);
		TextView priceNameTV = (TextView) this
				.findViewById(R.id.buy_market_price_name);
		TextView numTV = (TextView) this.findViewById(R.id.buy_market_num);
		TextView numNameTV = (TextView) this.findViewById(R.id.buy_market_num_name);
		TextView bailMonTV = (TextView) this
				.findViewById(R.id.buy_market_bail_money);
		TextView chargeMonTV = (TextView) this
				.findViewById(R.id.buy_market_charge_money);

		View cancelView = this.findViewById(R.id.buy_market_cancel);
		TextView sureButton = (TextView) this.findViewById(R.id.buy_market_sure);

		cancelView.setOnClickListener(this);
		sureButton.setOnClickListener(this);

		// Only "B" and "S" restyle the labels and button; any other value leaves the layout
		// defaults.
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

		wareTV.setText(WareNames.getWareName(wareId) + wareId);
		priceTV.setText(price);
		numTV.setText(num + "手");
		
		// Zero defaults mean a parse failure shows zero margin and fee. If only num fails, numb
		// stays 0 and both products are still 0.
		double doublePrice = 0;
		int numb = 0;
		
		try{
			doublePrice = Double.parseDouble(price);
			numb = Integer.parseInt(num);
		}catch(Exception e) {
			LogUtil.logErrorWithTag("data", "BuyMarkeyDialog: " + e.toString());
		}
		
		// Margin is 10% and fee 0.08% of lots times price, passed as a double to formatAmount. For
		// price "3500" and num "3" that gives 1050.0 and 8.4.
		bailMonTV.setText(PriceFormat.formatAmount(numb * doublePrice * 0.1));
		chargeMonTV.setText(PriceFormat.formatAmount(numb * doublePrice * 0.0008));
		
	}

	/**
	 * Stores the values only; views built earlier are not refreshed.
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
		case R.id.buy_market_cancel:
			BuyMarketDialog.this.dismiss();
			break;
		// The listener is notified before the dialog is dismissed, and only from this button.
		case R.id.buy_market_sure:
			if (listener != null) {
				listener.onConfirm(true);
			}
			BuyMarketDialog.this.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 市价交易确认Listener
	 * 
	 */
	public interface BuyMarketListener {

		/**
		 * 确认下单
		 * 
		 */
		void onConfirm(boolean confirmed);

	}
}
