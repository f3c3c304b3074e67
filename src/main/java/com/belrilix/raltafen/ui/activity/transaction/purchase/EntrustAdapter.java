/*
 * Binds a list of entrusted (pending or filled) orders to rows of purchase_entrust_item. The owner
 * sets the list through setEntrusts. getView fills recycled rows through a view holder, and the
 * status code decides whether a row shows a cancel button or a filled label. Tapping cancel opens
 * an EntrustCancelDialog, and confirming it sends the cancel through the shared OrderCanceller. On
 * success the EntrustCancelListener is notified so the owner can reload. The cancel flow starts
 * only when that listener is set.
 */
package com.belrilix.raltafen.ui.activity.transaction.purchase;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.WareNames;
import com.belrilix.raltafen.trade.order.OrderCanceller;
import com.raltafen.util.ToastUtils;

import java.util.List;

/**
 * 委托列表适配器
 * 
 */
public class EntrustAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held as given; clicks look orders up in this list by position.
	 */
	private List<EntrustOrder> entrusts;
	private EntrustCancelListener listener;

	public EntrustAdapter(Context context) {
		this.context = context;
	}

	public void setEntrusts(List<EntrustOrder> entrusts) {
		this.entrusts = entrusts;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the adapter can be attached before data arrives.
		return entrusts == null ? 0 : entrusts.size();
	}

	@Override
	public Object getItem(int position) {
		return entrusts == null ? null : entrusts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		EntrustViewHolder holder = null;

		// Child views are looked up only when a row is first inflated and are then reused through
		// the view's tag.
		if (convertView == null) {

			holder = new EntrustViewHolder();
			convertView = View.inflate(context,
					R.layout.purchase_entrust_item, null);

			holder.sideText = (TextView) convertView
					.findViewById(R.id.entrust_item_buy_or_sal);
			holder.wareIdText = (TextView) convertView
					.findViewById(R.id.entrust_item_wareid);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.entrust_item_time);
			holder.volumeText = (TextView) convertView
					.findViewById(R.id.entrust_item_num);
			holder.filledText = (TextView) convertView
					.findViewById(R.id.entrust_item_contnum);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.entrust_item_price);
			holder.bailText = (TextView) convertView
					.findViewById(R.id.entrust_item_bailmoney);
			holder.buttonText = (TextView) convertView
					.findViewById(R.id.entrust_item_button);

			convertView.setTag(holder);

		} else {
			holder = (EntrustViewHolder) convertView.getTag();
		}

		EntrustOrder entrust = entrusts.get(position);

		// This raw code is replaced right away by "买" or "卖" in the branch below.
		holder.sideText.setText(entrust.buyOrSale);

		if ("B".equals(entrust.buyOrSale)) {
			holder.sideText.setBackground(context.getResources().getDrawable(
					R.drawable.order_buyorsale_bg_red));
			holder.sideText.setText("买");
		} else {
			holder.sideText.setBackground(context.getResources().getDrawable(
					R.drawable.order_buyorsale_bg_green));
			holder.sideText.setText("卖");
		}

		holder.wareIdText.setText(WareNames.getWareName(entrust.wareId)
				+ entrust.wareId);
		// The time is shown exactly as received, with no reformatting.
		holder.timeText.setText(entrust.time);

		String volumeString = String
				.format("<font color=\"#999999\">委托量 </font><font color=\"#000000\">%s手</font>",
						entrust.num);
		holder.volumeText.setText(Html.fromHtml(volumeString));

		String filledString = String
				.format("<font color=\"#999999\">成交量 </font><font color=\"#000000\">%s手</font>",
						entrust.contNum);
		holder.filledText.setText(Html.fromHtml(filledString));

		String priceString = String.format(
				"<font color=\"#999999\">委托价 </font><font color=\"#000000\">%s</font>", entrust.price);
		holder.priceText.setText(Html.fromHtml(priceString));

		// Prefixed with the label for the margin held back for the order.
		String bailString = String.format(
				"<font color=\"#999999\">预扣保证金 </font><font color=\"#000000\">%s</font>", entrust.bailMoney);
		holder.bailText.setText(Html.fromHtml(bailString));

		// "A" and "B" get the same cancellable orange button with the margin row visible. "C" is
		// shown as filled.
		switch (entrust.status) {

		case "A":

			holder.buttonText.setText("撤单");
			holder.buttonText.setTextColor(context.getResources().getColor(
					R.color.trade_orange));
			holder.buttonText.setBackground(context.getResources().getDrawable(
					R.drawable.order_button_bg));
			holder.bailText.setVisibility(View.VISIBLE);
			// The dialog opens only when an EntrustCancelListener is set, and the order is read
			// from the list at click time.
			holder.buttonText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						EntrustOrder order = entrusts.get(position);
						cancelEntrust(order);
					}
				}

			});

			break;
		case "B":

			holder.buttonText.setText("撤单");
			holder.buttonText.setTextColor(context.getResources().getColor(
					R.color.trade_orange));
			holder.buttonText.setBackground(context.getResources().getDrawable(
					R.drawable.order_button_bg));
			holder.bailText.setVisibility(View.VISIBLE);
			holder.buttonText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						EntrustOrder order = entrusts.get(position);
						cancelEntrust(order);
					}
				}

			});

			break;
		case "C":

			holder.buttonText.setText("已成交");
			holder.buttonText.setTextColor(Color.BLACK);
			holder.buttonText.setBackgroundColor(Color.TRANSPARENT);
			// GONE removes the margin row from the layout instead of leaving a blank gap.
			holder.bailText.setVisibility(View.GONE);
			// Clears any cancel handler left on a reused row, so a filled order cannot be
			// cancelled.
			holder.buttonText.setOnClickListener(null);

			break;

		default:
			break;
		}

		return convertView;
	}

	public void setListener(EntrustCancelListener l) {
		this.listener = l;
	}

	/**
	 * Shows the confirmation with ware, price and lots. Once the user confirms, it registers a
	 * result callback on the shared OrderCanceller and then cancels by serial number and ware id.
	 * On success the owner is told to refresh; on failure the returned text is shown.
	 */
	private void cancelEntrust(final EntrustOrder entrust) {
		EntrustCancelDialog dialog = new EntrustCancelDialog(context);
		dialog.setData(entrust.wareId, entrust.price, entrust.num);
		dialog.setListener(new com.belrilix.raltafen.ui.activity.transaction.purchase.EntrustCancelDialog.EntrustCancelConfirmListener() {

			@Override
			public void onConfirm() {

				OrderCanceller canceller = OrderCanceller.getInstance();

				canceller.setListener(new OrderCanceller.CancelCallback() {

					@Override
					public void onResult(boolean success, String result) {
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

				canceller.cancelOrder(entrust.serialNo, entrust.wareId);
			}
		});
		dialog.show();
	}

	/**
	 * Implemented by the owner to reload entrusts after a cancel succeeds.
	 */
	public interface EntrustCancelListener {
		public void onCancelled();
	}

	/**
	 * Caches a row's child views so a reused row does not look them up again.
	 */
	class EntrustViewHolder {

		TextView sideText;
		TextView wareIdText;
		TextView timeText;
		TextView volumeText;
		TextView filledText;
		TextView priceText;
		TextView bailText;
		TextView buttonText;

	}

}
