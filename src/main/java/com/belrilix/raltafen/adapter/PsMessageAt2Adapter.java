/*
 * Shows PsMessageAtEntry2 items in a ListView through a view holder kept in each row's tag. Each
 * row shows the receiver's member name, the content and the add time formatted by AppUtil. Each of
 * these falls back to fixed placeholder text when it is missing. The parent content block is shown
 * only when pcontent is non-empty.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.PsMessageAtEntry2;
import com.raltafen.util.AppUtil;

import java.util.List;

public class PsMessageAt2Adapter extends BaseListAdapter<PsMessageAtEntry2> {

    public PsMessageAt2Adapter(List<PsMessageAtEntry2> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        PsMessageAt2ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.person_message_at_lv_item_layout2, parent, false);
            holder = new PsMessageAt2ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PsMessageAt2ViewHolder) convertView.getTag();
        }

        PsMessageAtEntry2 entry = data.get(position);

        // A null entry leaves the recycled view showing whatever the previous row set.
        if (entry != null) {
            // 昵称
            String name = (entry.receiverInfo != null && !TextUtils.isEmpty(entry.receiverInfo.member)) ? entry.receiverInfo.member : "木有昵称";

            holder.name.setText(name);
            holder.content.setText(TextUtils.isEmpty(entry.content) ? "无内容" : entry.content);
            // AppUtil.formatAbsoluteTime is only called for a non-empty add_time; otherwise dashes
            // are shown.
            holder.date.setText(TextUtils.isEmpty(entry.add_time) ? "-- --" : AppUtil.formatAbsoluteTime(entry.add_time));

            // Both branches set visibility because a recycled view may come from a row with the
            // opposite state.
            if (TextUtils.isEmpty(entry.pcontent)) {
                // 隐藏父回复内容
                holder.pcontentContainer.setVisibility(View.GONE);
            } else {
                // The check only skips a call when the container is already visible; either way it
                // ends up visible before the text is set.
                if (holder.pcontentContainer.getVisibility() == View.GONE) {
                    holder.pcontentContainer.setVisibility(View.VISIBLE);
                }
                holder.pcontent.setText(entry.pcontent);
            }
        }

        return convertView;
    }

    static class PsMessageAt2ViewHolder {

        public TextView name;
        public TextView content;
        public TextView date;
        public TextView pcontent;
        public LinearLayout pcontentContainer;

        public PsMessageAt2ViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.person_message_at2_item_name);
            date = (TextView) convertView.findViewById(R.id.person_message_at2_item_date);
            content = (TextView) convertView.findViewById(R.id.person_message_at2_item_content);
            pcontent = (TextView) convertView.findViewById(R.id.person_message_at2_item_pcontent);
            pcontentContainer = (LinearLayout) convertView.findViewById(R.id.person_message_at2_item_pcontent_container);
        }
    }
}
