/*
 * Shows MessegeEntity items in a ListView. getItemView reuses a MessageViewHolder from the view's
 * tag and passes it to bindView. bindView fills the title, summary, formatted add time and pdate
 * shown as month/day, then switches on the ntype value. Types 1 and 2 hide the author name and
 * avatar and set their own type icon. Type 3 shows the author name and loads the avatar, falling
 * back to a default image. Because rows are recycled, each case sets visibility itself; other
 * ntype values leave the icon and author views as the previous row left them.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.MessegeEntity;
import com.belrilix.raltafen.config.FormatUtils;
import com.raltafen.util.ImageLoader;

import java.util.List;

public class MessageAdapter extends BaseListAdapter<MessegeEntity> {

    public MessageAdapter(List<MessegeEntity> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_msg_lv_item_layout, parent, false);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        bindView(holder, position);

        return convertView;

    }

    public void bindView(MessageViewHolder holder, int position) {
        // A null entry returns early, so the recycled view keeps the previous row's content.
        MessegeEntity entity = data.get(position);

        if (entity == null) {
            return;
        } else if (data == null || data.size() <= 0) {
            return;
        }

        holder.title.setText((entity.getTitle() == null) ? " " : entity.getTitle());
        holder.center.setText((entity.getRoundup() == null) ? " " : entity.getRoundup());
        holder.date.setText(FormatUtils.formatTime(entity.getAddtime()));
        // formatDate runs twice with the same input; a null result shows as a single space.
        holder.time.setText(formatDate(entity.getPdate()) == null ? " " : formatDate(entity.getPdate()));

        // Integer.parseInt throws NumberFormatException for a null or non-numeric ntype, after the
        // texts above are already set.
        switch (Integer.parseInt(entity.getNtype())) {
            case 1:
                // 公告

                holder.name.setVisibility(View.GONE);
                holder.authorImage.setVisibility(View.GONE);


                // Sets the same text as the line above the switch, so the result does not change.
                holder.date.setText(FormatUtils.formatTime(entity.getAddtime()));
                holder.typeIcon.setImageResource(R.mipmap.home_msg_gonggao);

                break;
            case 2:
                // 资讯
                holder.name.setVisibility(View.GONE);
                holder.authorImage.setVisibility(View.GONE);

                holder.typeIcon.setImageResource(R.mipmap.home_msg_zhixun);
                break;
            case 3:
                // 分析
                holder.name.setVisibility(View.VISIBLE);
                holder.authorImage.setVisibility(View.VISIBLE);

                holder.name.setText((entity.getAuthor() == null) ? " " : entity.getAuthor());
                holder.typeIcon.setImageResource(R.mipmap.home_msg_fengxi);
                // The avatar is only loaded for a non-empty URL. Otherwise the image view
                // shows the default avatar.
                if (!TextUtils.isEmpty(entity.getAuthorpic()) && entity.getAuthorpic() != null) {
                    ImageLoader.getInstance().loadAvatar(context, entity.getAuthorpic(), holder.authorImage);
                } else {
                    // Setting the default explicitly keeps a recycled view from showing the
                    // previous author's avatar.
                    holder.authorImage.setImageResource(R.mipmap.person_content_item_touxiang);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 格式化日期,yyyy-mm-dd => mm/dd
     */
    private String formatDate(String remoteDate) {
        // Stays null for a null or empty input, which the caller shows as a space.
        String result = null;

        if (!TextUtils.isEmpty(remoteDate) && remoteDate != null) {
            // "YYYY-MM-DD" splits into three parts and gives "MM/DD"; any text after the day stays
            // attached to it. Fewer than two hyphens makes splits[2] throw
            // ArrayIndexOutOfBoundsException.
            String[] splits = remoteDate.split("-");
            result = splits[1] + "/" + splits[2];
        }

        return result;
    }

    static class MessageViewHolder {

        public TextView title;
        public TextView center;
        public TextView date;
        public TextView name;
        public TextView comment;
        public ImageView typeIcon;
        public ImageView authorImage;

        /**
         * Receives the month/day form of pdate, while date receives the formatted add time.
         */
        public TextView time;

        public MessageViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.home_content_msg_item_title);
            center = (TextView) view.findViewById(R.id.home_content_msg_item_center);
            name = (TextView) view.findViewById(R.id.home_content_msg_item_name);
            date = (TextView) view.findViewById(R.id.home_content_msg_item_data);
            comment = (TextView) view.findViewById(R.id.home_content_msg_item_comment);
            typeIcon = (ImageView) view.findViewById(R.id.home_content_msg_item_img);
            authorImage = (ImageView) view.findViewById(R.id.home_content_msg_item_image);

            time = (TextView) view.findViewById(R.id.home_content_msg_item_time);
        }
    }
}
