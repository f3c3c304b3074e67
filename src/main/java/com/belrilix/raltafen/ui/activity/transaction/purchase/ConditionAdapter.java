/*
 * Binds a list of condition (trigger) orders to rows of purchase_condition_item. The owner
 * supplies the list through setConditions. getView fills each recycled row through a view holder
 * and shows a cancel button for untriggered orders. Tapping that button opens a
 * ConditionCancelDialog. Confirming it sends the cancel through the shared
 * ConditionOrderCancelRequest, and on success the adapter notifies its ConditionCancelListener so
 * the owner can reload. The cancel flow starts only while a ConditionCancelListener is set.
 */
package com.belrilix.raltafen.ui.activity.transaction.purchase;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.WareNames;
import com.belrilix.raltafen.trade.order.ConditionOrderCancelRequest;
import com.raltafen.util.ToastUtils;

import java.util.List;

/**
 * 条件单列表适配器
 * 
 */
public class ConditionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held as passed in, so the rows read whatever this list contains at bind and click time.
	 */
	private List<ConditionOrder> conditions;
	private int redColor;
	private int greenColor;
	private ConditionCancelListener listener;
	
	/**
	 * 保存上下文并取得红绿颜色
	 * 
	 */
	public ConditionAdapter(Context context) {
		// Both colours are read once here from the platform's holo palette.
		this.context = context;
		redColor = context.getResources().getColor(
				android.R.color.holo_red_light);
		greenColor = context.getResources().getColor(
				android.R.color.holo_green_light);
	}

	public void setConditions(List<ConditionOrder> conditions) {
		this.conditions = conditions;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return conditions == null ? 0 : conditions.size();
	}

	@Override
	public Object getItem(int position) {
		return conditions == null ? null : conditions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ConditionViewHolder holder = null;

		// The view holder pattern is used: child views are looked up once per inflated row and
		// cached in its tag. The button's original background and text colours are also saved,
		// because the "Y" branch clears them and the "N" branch must restore them when a row is
		// reused.
		if (convertView == null) {

			holder = new ConditionViewHolder();
			convertView = View.inflate(context,
					R.layout.purchase_condition_item, null);

			holder.sideText = (TextView) convertView
					.findViewById(R.id.condition_item_buy_or_sal);
			holder.wareIdText = (TextView) convertView
					.findViewById(R.id.condition_item_wareid);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.condition_item_time);
			holder.numText = (TextView) convertView
					.findViewById(R.id.condition_item_num);
			holder.filledNumText = (TextView) convertView
					.findViewById(R.id.condition_item_contnum);
			holder.touchPriceText = (TextView) convertView
					.findViewById(R.id.condition_item_touch_price);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.condition_item_price);
			holder.buttonText = (TextView) convertView
					.findViewById(R.id.condition_item_button);
			holder.buttonBackground = holder.buttonText.getBackground();
			holder.buttonTextColors = holder.buttonText.getTextColors();

			convertView.setTag(holder);

		} else {
			holder = (ConditionViewHolder) convertView.getTag();
		}

		final ConditionOrder condition = conditions.get(position);

		// Any value other than "B" is shown as a sell.
		if ("B".equals(condition.buyOrSale)) {
			holder.sideText.setText("买");
			holder.sideText.setBackground(context.getResources().getDrawable(
					R.drawable.order_buyorsale_bg_red));
		} else {
			holder.sideText.setText("卖");
			holder.sideText.setBackground(context.getResources().getDrawable(
					R.drawable.order_buyorsale_bg_green));
		}

		holder.wareIdText.setText(WareNames.getWareName(condition.wareId)
				+ condition.wareId);
		// setTime is read as HHmmss digits, so "093015" is shown as "09:30:15".
		holder.timeText.setText(condition.setTime.substring(0, 2) + ":"
				+ condition.setTime.substring(2, 4) + ":"
				+ condition.setTime.substring(4, 6));

		// 委托量
		String numString = String
				.format("<font color=\"#999999\">委托量 </font><font color=\"#000000\">%s手</font>",
						condition.num);
		holder.numText.setText(Html.fromHtml(numString));
		// 成交量
		String contnumString = String
				.format("<font color=\"#999999\">成交量 </font><font color=\"#000000\">%s手</font>",
						condition.contNum);
		holder.filledNumText.setText(Html.fromHtml(contnumString));
		// 价格
		String priceString = String
				.format("<font color=\"#999999\">委托价 </font><font color=\"#000000\">%s</font>",
						condition.price);
		holder.priceText.setText(Html.fromHtml(priceString));
		// 触发价格
		String touchPriceString;
		// Condition "A" shows greater-than and anything else less-than, before the trigger price.
		// The comparison signs are escaped because the text goes through Html.fromHtml.
		if ("A".equals(condition.condition)) {
			touchPriceString = String
					.format("<font color=\"#999999\">当市价 </font><font color=\"#000000\">&gt;%s</font>时",
							condition.touchPrice);
		} else {
			touchPriceString = String
					.format("<font color=\"#999999\">当市价 </font><font color=\"#000000\">&lt;%s</font>时",
							condition.touchPrice);
		}

		holder.touchPriceText.setText(Html.fromHtml(touchPriceString));

		// "Y" shows a triggered order as plain black, non-clickable text. "N" puts back the saved
		// button look so the order can be cancelled.
		if ("Y".equals(condition.state)) {

			holder.buttonText.setText("已触发");
			holder.buttonText.setBackground(null);
			holder.buttonText.setTextColor(Color.BLACK);
			holder.buttonText.setClickable(false);
			
		} else if ("N".equals(condition.state)) {

			holder.buttonText.setClickable(true);
			holder.buttonText.setText("撤单");
			holder.buttonText.setBackground(holder.buttonBackground);
			holder.buttonText.setTextColor(holder.buttonTextColors);
			// The order is looked up again by position when the button is clicked. The dialog
			// opens only if a ConditionCancelListener has been set.
			holder.buttonText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						ConditionOrder order = conditions.get(position);
						cancelCondition(order);
					}
				}
			});

		}

		return convertView;
	}

	public void setListener(ConditionCancelListener l) {
		this.listener = l;
	}

	/**
	 * 撤销条件单
	 * 
	 */
	private void cancelCondition(final ConditionOrder condition) {

		ConditionCancelDialog dialog = new ConditionCancelDialog(context);
		dialog.setData(condition.condition, condition.touchPrice, condition.price, condition.num,
				condition.wareId);
		dialog.setListener(new ConditionCancelDialog.ConditionCancelConfirmListener() {

			@Override
			public void onConfirm() {

				ConditionOrderCancelRequest req = ConditionOrderCancelRequest
						.getInstance();
				req.setListener(new ConditionOrderCancelRequest.Callback2() {

					@Override
					public void onResult(boolean success, String result) {
						// On success a toast is shown and the owner is told to refresh. On failure
						// the result text returned with the callback is shown as a failure toast.
						if (success) {
							ToastUtils.showSuccess(context, "撤单成功");
							if (listener != null) {
								listener.onCancelled();
							}
						} else {
							ToastUtils.showFailure(context, result);
						}
					}
				});

				req.cancelOrder(condition.fDate, condition.serialNo, condition.wareId);

			}
		});
		dialog.show();
	}

	/**
	 * Implemented by the owner to reload the list after a cancel succeeds.
	 */
	public interface ConditionCancelListener {
		public void onCancelled();
	}

	/**
	 * Caches a row's child views, plus the button's original background and text colours so they
	 * can be restored on reuse.
	 */
	class ConditionViewHolder {

		TextView sideText;
		TextView wareIdText;
		TextView timeText;
		TextView numText;
		TextView filledNumText;
		TextView touchPriceText;
		TextView priceText;
		TextView buttonText;
		Drawable buttonBackground;
		ColorStateList buttonTextColors;

	}

}
