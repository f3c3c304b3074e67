/*
 * Binds a list of OrderDeal rows to list items, reusing each recycled item's text views through a
 * ViewHolder stored as the view's tag. The page hands in its list, and after appending rows to it
 * calls setDeals to redraw. Buy rows get a red direction label and sell rows a green one.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.PriceFormat;
import com.belrilix.raltafen.trade.data.WareNames;

import java.util.List;

public class OrderDealAdapter extends BaseAdapter {
	private Context context;
	private List<OrderDeal> deals;
	private int buyColor;
	private int sellColor;

	public OrderDealAdapter(Context context, List<OrderDeal> deals) {
		this.context = context;
		this.deals = deals;
		buyColor = context.getResources().getColor(android.R.color.holo_red_light);
		sellColor = context.getResources().getColor(android.R.color.holo_green_light);
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return deals != null ? deals.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return deals != null ? deals.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.order_deal_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.order_deal_f_date);
			holder.ware = (TextView) convertView.findViewById(R.id.order_deal_ware);
			holder.direction = (TextView) convertView.findViewById(R.id.order_deal_buyorsal);
			holder.price = (TextView) convertView.findViewById(R.id.order_deal_con_price);
			holder.quantity = (TextView) convertView.findViewById(R.id.order_deal_cont_contqty);
			holder.count = (TextView) convertView.findViewById(R.id.order_deal_cont_num);
			holder.amount = (TextView) convertView.findViewById(R.id.order_deal_tmp_money);
			holder.time = (TextView) convertView.findViewById(R.id.order_deal_f_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDeal deal = deals.get(position);
		holder.date.setText(deal.date);
		holder.ware.setText(deal.ware);
		holder.direction.setText(WareNames.getTradeDirection(deal.direction));
		// Price, count and amount go through plain string concatenation, so a price of 12.5 reads
		// "12.5" and 3.0 reads "3.0"; only the quantity goes through PriceFormat.
		holder.price.setText(deal.price + "");
		holder.quantity.setText(PriceFormat.formatAmount(deal.quantity));
		holder.count.setText(deal.count + "");
		holder.amount.setText(deal.amount + "");
		holder.time.setText(deal.time);
		// Both branches set visibility because a recycled item still carries the previous row's
		// state.
		if (deal.showDate) {
			holder.date.setVisibility(View.VISIBLE);
		} else {
			holder.date.setVisibility(View.GONE);
		}
		// Only the code "B" counts as buy; any other direction, null included, shows the sell
		// label and color, replacing the text set from WareNames above.
		if ("B".equals(deal.direction)) {
			holder.direction.setText("买");// 买入
			holder.direction.setBackgroundColor(buyColor);
		} else {
			holder.direction.setText("卖");// 卖出
			holder.direction.setBackgroundColor(sellColor);
		}
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView ware;
		TextView count;
		TextView amount;
		TextView price;
		TextView quantity;
		TextView time;
		TextView direction;
	}

	/**
	 * Swaps in the list and redraws; passing the same list object after adding rows is enough to
	 * show them.
	 */
	public void setDeals(List<OrderDeal> deals) {
		this.deals = deals;
		notifyDataSetChanged();
	}
}
