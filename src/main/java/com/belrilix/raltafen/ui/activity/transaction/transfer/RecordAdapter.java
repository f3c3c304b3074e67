/*
 * Binds a list of TransferRecord entries to list rows, filling four text views per row with the
 * record's date, type, amount and status. Rows are reused through a view holder, so the view
 * lookups happen only when a row is first inflated.
 */
package com.belrilix.raltafen.ui.activity.transaction.transfer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.transaction.transfer.record.TransferRecord;

import java.util.List;

/**
 * 资金明细列表适配器
 *
 */
public class RecordAdapter extends BaseAdapter {

	private Context context;
	private List<TransferRecord> records;

	public RecordAdapter(Context context, List<TransferRecord> records) {
		super();
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list instead of failing.
		return records != null ? records.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return records != null ? records.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row needs its four views looked up; a recycled row already
		// carries its holder in the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.transfer_record_item, null);
			holder.dateText = (TextView) convertView.findViewById(R.id.record_item_date);
			holder.typeText = (TextView) convertView.findViewById(R.id.record_item_type);
			holder.moneyText = (TextView) convertView.findViewById(R.id.record_item_money);
			holder.stateText = (TextView) convertView.findViewById(R.id.record_item_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list view only asks for positions below getCount, so with a null list this line is
		// not reached.
		TransferRecord record = records.get(position);
		holder.dateText.setText(record.date);
		holder.typeText.setText(record.type);
		holder.moneyText.setText(record.amount);
		holder.stateText.setText(record.status);
		return convertView;
	}

	class ViewHolder {
		TextView dateText;
		TextView typeText;
		TextView moneyText;
		TextView stateText;
	}
}
