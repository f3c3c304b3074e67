/*
 * Binds CommissionRecord rows to entrust list items, caching each item's text views in a
 * ViewHolder kept as the view's tag. Record fields are shown as they come, with no formatting, and
 * the page calls setEntrusts to redraw after growing its list.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilix.raltafen.R;

import java.util.List;

public class OrderEntrustAdapter extends BaseAdapter {
	private Context context;
	private List<CommissionRecord> entrusts;
	private int buyColor;
	private int sellColor;

	public OrderEntrustAdapter(Context context, List<CommissionRecord> entrusts) {
		this.context = context;
		this.entrusts = entrusts;
		buyColor = context.getResources().getColor(android.R.color.holo_red_light);
		sellColor = context.getResources().getColor(android.R.color.holo_green_light);
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return entrusts != null ? entrusts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entrusts != null ? entrusts.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new item is inflated and searched for views; a recycled one returns its holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.order_entrust_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.order_entrust_date);
			holder.direction = (TextView) convertView.findViewById(R.id.order_entrust_buy_or_sal);
			holder.ware = (TextView) convertView.findViewById(R.id.order_entrust_ware);
			holder.quantity = (TextView) convertView.findViewById(R.id.order_entrust_num);
			holder.price = (TextView) convertView.findViewById(R.id.order_entrust_price);
			holder.count = (TextView) convertView.findViewById(R.id.order_entrust_cont_num);
			holder.time = (TextView) convertView.findViewById(R.id.order_entrust_time);
			holder.status = (TextView) convertView.findViewById(R.id.order_entrust_c_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommissionRecord entrust = entrusts.get(position);
		// Visibility and color are set on both branches because a recycled item keeps whatever the
		// previous row left.
		if (entrust.showDate) {
			holder.date.setVisibility(View.VISIBLE);
		} else {
			holder.date.setVisibility(View.GONE);
		}
		// Direction is compared to the buy text itself, which is also what gets displayed; any
		// other value, null included, is colored as a sell.
		if ("买".equals(entrust.direction)) {
			holder.direction.setBackgroundColor(buyColor);
		} else {
			holder.direction.setBackgroundColor(sellColor);
		}
		holder.date.setText(entrust.date);
		holder.direction.setText(entrust.direction);
		holder.ware.setText(entrust.ware);
		holder.quantity.setText(entrust.num);
		holder.price.setText(entrust.price);
		holder.count.setText(entrust.contNum);
		holder.time.setText(entrust.time);
		holder.status.setText(entrust.status);
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView direction;
		TextView ware;
		TextView quantity;
		TextView price;
		TextView count;
		TextView time;
		TextView status;
	}

	/**
	 * Swaps in the list and redraws; the page passes the same list it appended to.
	 */
	public void setEntrusts(List<CommissionRecord> entrusts) {
		this.entrusts = entrusts;
		notifyDataSetChanged();
	}
}
