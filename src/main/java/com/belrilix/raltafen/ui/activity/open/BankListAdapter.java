/*
 * Supplies BankItem rows to an AdapterView, each showing the bank name and an icon. Row views are
 * reused through a ViewHolder kept in the view tag.
 */
package com.belrilix.raltafen.ui.activity.open;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrilix.raltafen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行列表
 */
public class BankListAdapter extends BaseAdapter {

    private List<BankItem> items = new ArrayList<>();
    private Context context;

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show once the adapter
     * is told the data changed.
     */
    public BankListAdapter(Context context, List<BankItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // two views are looked up once and cached in the tag.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.open_item_bank, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_bank_text);
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_bank_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BankItem item = items.get(i);

        holder.titleView.setText(item.name);
        // A null iconUrl selects the local drawable, as with items built by the four-argument
        // BankItem constructor; otherwise Glide loads the URL into the row's ImageView.
        if(item.iconUrl == null) {
            holder.iconView.setImageDrawable(item.iconDrawable);
        } else {
            Glide.with(context).load(item.iconUrl).into(holder.iconView);
        }

        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        ImageView iconView;
    }

}
