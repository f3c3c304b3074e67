/*
 * Shows HoudongEntity items in a ListView. getItemView reuses a convertView through a
 * HuodongViewHolder stored in its tag. It fills the title, a start-to-end date line and a
 * thumbnail loaded through ImageLoader. It then picks one status label and icon when isActive
 * finds the end date is today or later, and the other label and icon otherwise.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.HoudongEntity;
import com.raltafen.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HuodongAdapter extends BaseListAdapter<HoudongEntity> {

    public HuodongAdapter(List<HoudongEntity> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        HuodongViewHolder holder = null;

        // The holder is stored as the view's tag on first inflation, so a recycled view skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.person_huodong_lv_item_layout, parent, false);
            holder = new HuodongViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HuodongViewHolder) convertView.getTag();
        }

        HoudongEntity entity = data.get(position);

        if (entity != null) {
            // Null fields are replaced by "--" for display; a missing thumb therefore reaches
            // ImageLoader as "--" rather than null.
            String title = (entity.getTitle() == null) ? "--" : entity.getTitle();
            String sdate = (entity.getSdate() == null) ? "--" : entity.getSdate();
            String edate = (entity.getEdate() == null) ? "--" : entity.getEdate();
            String thumb = (entity.getThumb() == null) ? "--" : entity.getThumb();

            holder.titleText.setText(title);
            holder.contentDate.setText("活动日期:" + sdate + "~" + edate);

            ImageLoader.getInstance().loadBitmap(context, thumb, holder.contentImage);

            // Receives the raw end date, not the "--" substitute, so a missing end date counts as
            // not active.
            if (isActive(entity.getEdate())) {
                // 正在进行
                holder.jointypeText.setText("进行中");
                holder.jointypeImage.setImageResource(R.mipmap.person_huodong_jointype_normal);
            } else {
                // 活动已经结束
                holder.jointypeText.setText("已结束");
                holder.jointypeImage.setImageResource(R.mipmap.person_houdong_join_none);
            }

        }

        return convertView;
    }

    /**
     * 判断活动时间是否在未完成
     */
    private boolean isActive(String edate) {
        boolean result = false;

        // Null, empty or fewer than ten characters counts as not active, because the substrings
        // below read up to index 10.
        if (TextUtils.isEmpty(edate) || edate.length() < 10) {
            return result;
        }

        StringBuffer buf = new StringBuffer();

        // 结束时间
        String edateFormat = buf.append(edate.substring(0, 4)).append(edate.substring(5, 7)).append(edate.substring(8, 10)).toString();
        // 当前时间
        String currency = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));

        // Equal values mean the end day is today, which still counts as active; non-digits at the
        // kept positions make parseInt throw.
        if (Integer.parseInt(edateFormat) >= Integer.parseInt(currency)) {
            // 如果结束时间大于等于当前时间返回true
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Caches the five row views found once per inflated item.
     */
    static class HuodongViewHolder {

        public TextView titleText;
        public ImageView jointypeImage;
        public TextView jointypeText;
        public TextView contentDate;
        public ImageView contentImage;

        public HuodongViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.person_huodong_lv_item_title_tv);
            jointypeImage = (ImageView) view.findViewById(R.id.person_huodong_lv_item_jointype_img);
            jointypeText = (TextView) view.findViewById(R.id.person_huodong_lv_item_jointype_tv);
            contentDate = (TextView) view.findViewById(R.id.person_huodong_lv_item_content_date);
            contentImage = (ImageView) view.findViewById(R.id.person_huodong_lv_item_content_img);
        }

    }
}
