/*
 * List adapter for comments. Each row shows one ClistBean's commenter name, text, formatted time
 * and avatar. Child views are cached in a CommentsViewHolder kept in the row's tag.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.CommentsEntity;
import com.belrilix.raltafen.config.FormatUtils;
import com.raltafen.util.ImageLoader;

import java.util.List;

public class CommentsAdapter extends BaseListAdapter<CommentsEntity.ClistBean>{
    public CommentsAdapter(List<CommentsEntity.ClistBean> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        CommentsViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not resolve the root's layout
            // params against the list.
            convertView = inflater.inflate(R.layout.home_content_messege_details_item_layout,null);
            holder = new CommentsViewHolder();

            holder.nameView = (TextView)convertView.findViewById(R.id.home_content_msg_detail_item_name);
            holder.contentView = (TextView)convertView.findViewById(R.id.home_content_msg_detail_item_content);
            holder.dateView = (TextView)convertView.findViewById(R.id.home_content_msg_detail_item_date);
            holder.headView = (ImageView)convertView.findViewById(R.id.home_content_msg_detail_item_head);

            convertView.setTag(holder);
        } else {
            holder = (CommentsViewHolder) convertView.getTag();
        }

        // The bean is looked up by position for each field. All four views are set every time, so
        // a reused row keeps nothing from its previous comment.
        holder.nameView.setText(data.get(position).getMember());
        holder.contentView.setText(data.get(position).getInfo());
        // FormatUtils.formatTime turns the raw addtime value into the displayed time text.
        holder.dateView.setText(FormatUtils.formatTime(data.get(position).getAddtime()));

        // Loads the commenter's picture into headView, replacing any image left on a reused row.
        ImageLoader.getInstance().loadAvatar(context,data.get(position).getPic(),holder.headView);

        return convertView;
    }

    /**
     * Caches the four child views of a comment row.
     */
    static class CommentsViewHolder {
        TextView nameView;
        TextView contentView;
        TextView dateView;
        ImageView headView;
    }
}
