/*
 * Asks the user to confirm cancelling a condition order. setData stores the trigger direction,
 * trigger price, order price, lot count and ware id, and onCreate turns them into text. Confirm
 * calls the ConditionCancelConfirmListener and then closes the dialog; cancel only closes it.
 * ConditionAdapter creates this dialog and sends the actual cancel request from the listener.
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
import com.belrilix.raltafen.trade.data.WareNames;

/**
 * 条件单撤销Dialog
 * 
 */
public class ConditionCancelDialog extends Dialog implements View.OnClickListener {

	/**
	 * Trigger direction code; only "A" is recognised, and every other value is treated as the
	 * opposite direction.
	 */
	private String direction;
	private String conditionPrice;
	private String price;
	private String num;
	private String wareId;
	
	/**
	 * Optional; without it, confirm just closes the dialog.
	 */
	private ConditionCancelConfirmListener listener;

	public void setListener(ConditionCancelConfirmListener listener) {
		this.listener = listener;
	}

	public ConditionCancelDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition_dialog_cancel);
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
		
		TextView conditionTV = (TextView) this.findViewById(R.id.condition_cancel_condition);
		TextView wareTV = (TextView) this.findViewById(R.id.condition_cancel_ware);
		TextView priceTV = (TextView) this.findViewById(R.id.condition_cancel_price);
		TextView numTV = (TextView) this.findViewById(R.id.condition_cancel_num);
		
		View cancelButton = this.findViewById(R.id.condition_cancel_cancel);
		View sureButton = this.findViewById(R.id.condition_cancel_sure);

		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		
		// For direction "A" with trigger price "3600" the text reads "当市价 >=3600"; any other
		// direction gets "<=".
		if ("A".equals(direction)) {
			conditionTV.setText("当市价 >=" + conditionPrice);
		} else {
			conditionTV.setText("当市价 <=" + conditionPrice);
		}
		
		wareTV.setText(WareNames.getWareName(wareId) + wareId);
		priceTV.setText(price);
		numTV.setText(num + "手");
		
	}

	/**
	 * Must be called before show, because the views are filled only once in onCreate. The
	 * condition parameter is stored as direction.
	 */
	public void setData(String condition, String conditionPrice, String price, String num, String wareId) {
		this.direction = condition;
		this.conditionPrice = conditionPrice;
		this.price = price;
		this.num = num;
		this.wareId = wareId;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.condition_cancel_cancel:
			ConditionCancelDialog.this.dismiss();
			break;
		case R.id.condition_cancel_sure:
			// 取消条件單
			if (listener != null) {
				listener.onConfirm();
			}
			ConditionCancelDialog.this.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 条件单撤销确认
	 * 
	 */
	public interface ConditionCancelConfirmListener {

		/**
		 * 取消条件单
		 * 
		 */
		void onConfirm();

	}
}
