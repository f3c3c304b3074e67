/*
 * Shows PsMessageAtEntry items in a ListView through a view holder kept in each row's tag. Each
 * row shows the sender's member name, the content, the add time formatted by AppUtil and the
 * parent content. Each field falls back to fixed placeholder text when missing. The parent content
 * view is never hidden.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.PsMessageAtEntry;
import com.raltafen.util.AppUtil;

import java.util.List;

public class PsMessageAtAdapter extends BaseListAdapter<PsMessageAtEntry> {

    public PsMessageAtAdapter(List<PsMessageAtEntry> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        PsMessageAtViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.person_message_at_lv_item_layout, parent, false);
            holder = new PsMessageAtViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PsMessageAtViewHolder) convertView.getTag();
        }

        PsMessageAtEntry entry = data.get(position);

        // A null entry leaves the recycled view showing the previous row's text.
        if (entry != null) {
            // 昵称
            String name = (entry.sendInfo != null && !TextUtils.isEmpty(entry.sendInfo.member)) ? entry.sendInfo.member : "木有昵称";

            holder.name.setText(name);
            holder.content.setText(TextUtils.isEmpty(entry.content) ? "无内容" : entry.content);
            // formatAbsoluteTime is only reached for a non-empty add_time.
            holder.date.setText(TextUtils.isEmpty(entry.add_time) ? "-- --" : AppUtil.formatAbsoluteTime(entry.add_time));
            // Unlike a hidden block, an empty pcontent still shows, with the same placeholder as
            // empty content.
            holder.pcontent.setText(TextUtils.isEmpty(entry.pcontent) ? "无内容" : entry.pcontent);

        }

        return convertView;
    }

    static class PsMessageAtViewHolder {

        public TextView name;
        public TextView content;
        public TextView date;
        public TextView pcontent;

        public PsMessageAtViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.person_message_at_item_name);
            date = (TextView) convertView.findViewById(R.id.person_message_at_item_date);
            content = (TextView) convertView.findViewById(R.id.person_message_at_item_content);
            pcontent = (TextView) convertView.findViewById(R.id.person_message_at_item_pcontent);
        }
    }
}
