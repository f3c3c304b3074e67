/*
 * Shows a list of ware display names in a dialog and reports the chosen ware code to a listener.
 * The constructor builds everything through setupViews, which sizes the window from the display
 * and attaches SelectionAdapter to the list. A tap maps the row position into WareNames.wareCodes,
 * notifies the listener if one is set and closes the dialog. Rows come from wareDisplayNames, so
 * the two arrays must line up index by index.
 */
package com.belrilix.raltafen.ui.activity.transaction.purchase;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.WareNames;

public class SelectionDialog extends Dialog implements OnItemClickListener {
	
	private Context             context;
	private ListView            listView;
	private OnWareSelectListener listener;
	
	public SelectionDialog(Context context, OnWareSelectListener listener) {
		super(context, R.style.purchase_dialog_style);
		
		this.context = context;
		this.listener = listener;
		
		setupViews();
	}
	
	private void setupViews() {
		// 设置内容
		setContentView(R.layout.purchase_selections_dialog);
		
		// 设置Window属性
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		
		// 获得屏幕尺寸
		Display display = window.getWindowManager().getDefaultDisplay();
		
		WindowManager.LayoutParams params = window.getAttributes();
		// Width and height are fractions of the default display. For example, a 1080 x 1920
		// display gives an 864 x 960 dialog, and the int cast drops any fraction.
		params.width = (int) (display.getWidth() * 0.8);
		params.height = (int) (display.getHeight() * 0.5);
		window.setAttributes(params);
		
		setCanceledOnTouchOutside(true);
		
		// 内容
		listView = (ListView) findViewById(R.id.purchase_selection_list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new SelectionAdapter());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null listener is allowed: the dialog still closes, without reporting anything.
		if (null != listener) {
			listener.onWareSelect(WareNames.wareCodes[position]);
		}
		dismiss();
	}
	
	public interface OnWareSelectListener {
		void onWareSelect(String wareCode);
	}
	
	class SelectionAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// A null name array gives an empty list instead of failing on length.
			return null != WareNames.wareDisplayNames ? WareNames.wareDisplayNames.length : 0;
		}
		
		@Override
		public Object getItem(int index) {
			return index;
		}
		
		@Override
		public long getItemId(int index) {
			return index;
		}
		
		@Override
		public View getView(int position, View contentView, ViewGroup container) {
			ViewHolder holder;
			
			// Recycled rows reuse the TextView kept in their tag, so inflation and lookup happen
			// only for new rows.
			if (null == contentView) {
				holder = new ViewHolder();
				contentView = View.inflate(context, R.layout.purchase_selections_item, null);
				holder.label = (TextView) contentView.findViewById(R.id.purchase_selections_tv);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			
			holder.label.setText(WareNames.wareDisplayNames[position]);
			
			return contentView;
		}
	}
	
	class ViewHolder {
		TextView label;
	}
}
