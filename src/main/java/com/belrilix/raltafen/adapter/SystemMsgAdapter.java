/*
 * Lists system message entries; each row shows the category name, the add time and the message
 * body through a cached SystemMsgViewHolder. The type passed at construction selects a branch in
 * getItemView. In both branches the same three texts are set, the message view is shown, and the
 * transfer arrow and transfer text are hidden.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.SystemMsgCenterEntry;

import java.util.List;

public class SystemMsgAdapter extends BaseListAdapter<SystemMsgCenterEntry> {

    /**
     * Values for the constructor's type argument; any value other than TYPE_NORMAL takes the
     * second branch.
     */
    public static int TYPE_NORMAL = 0;
    public static int TYPE_TRANSFER = 1;

    /**
     * Set once in the constructor and fixed for the adapter's lifetime.
     */
    private int type;

    public SystemMsgAdapter(List<SystemMsgCenterEntry> data, Context context, int type) {
        super(data, context);
        this.type = type;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        SystemMsgViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.person_message_lv_item_layout, parent, false);
            holder = new SystemMsgViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SystemMsgViewHolder) convertView.getTag();
        }
        SystemMsgCenterEntry entry = data.get(position);

        // Each view whose visibility can change is set on every bind, so a recycled row keeps no
        // visibility left over from its previous entry.
        if(type == TYPE_NORMAL) {
            holder.titleView.setText(entry.getCatname());
            holder.dateView.setText(entry.getAddtime());
            holder.systemContentView.setVisibility(View.VISIBLE);
            holder.systemContentView.setText(entry.getMsg());
            holder.tranArrowView.setVisibility(View.GONE);
            holder.tranContentView.setVisibility(View.GONE);
        } else {
            holder.titleView.setText(entry.getCatname());
            holder.dateView.setText(entry.getAddtime());
            holder.systemContentView.setVisibility(View.VISIBLE);
            holder.systemContentView.setText(entry.getMsg());
            holder.tranArrowView.setVisibility(View.GONE);
            holder.tranContentView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Static nested, so it holds no reference to the adapter; its views are looked up once per
     * inflated row.
     */
    static class SystemMsgViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView systemContentView;
        public TextView tranContentView;
        public ImageView tranArrowView;

        public SystemMsgViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.person_msgcenter_lv_item_title);
            dateView = (TextView) convertView.findViewById(R.id.person_msgcenter_lv_item_date);
            systemContentView = (TextView) convertView.findViewById(R.id.person_msgcenter_lv_item_system_content);
            tranContentView = (TextView) convertView.findViewById(R.id.person_msgcenter_lv_item_tran_content);
            tranArrowView = (ImageView) convertView.findViewById(R.id.person_msgcenter_lv_item_tran_arrow);
        }
    }

}
