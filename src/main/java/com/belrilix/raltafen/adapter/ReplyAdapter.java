/*
 * Renders each reply of a comment as one TextView line in which the sender's name, and the
 * receiver's name when there is one, are colored with common_yellow_color through spans.
 * getItemView builds the text and its span offsets, and setHighlightText applies them. Any
 * exception along the way falls back to showing only the reply content.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.H2ShowBillDetailsCmtChildEntity;

import java.util.List;

public class ReplyAdapter extends BaseListAdapter<H2ShowBillDetailsCmtChildEntity> {

    public ReplyAdapter(List<H2ShowBillDetailsCmtChildEntity> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.h2_showbill_details_item_lv_layout, parent, false);
            holder = new ReplyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }

        H2ShowBillDetailsCmtChildEntity data1 = data.get(position);

        try {
            // A receiver_id of "0" or "1" means the reply has no addressee. A null field throws
            // here and lands in the catch.
            if (!data1.receiver_id.equals("0") && !data1.receiver_id.equals("1")) {
                // 带回复对象
                String text = data1.sendMember + " 回复 " + data1.receiverMember + ": " + data1.content;
                // For "Tom 回复 Ann: hi" the first span covers 0 to 3, "Tom". Because " 回复 " is 4
                // characters, the second span runs from 6 to 11, covering the space before Ann,
                // Ann and the colon.
                int st1End = data1.sendMember.length();
                int st2Start= data1.sendMember.length() + 3;
                int st2End  = data1.sendMember.length() + 5 + data1.receiverMember.length();

                setHighlightText(text, 0, st1End, st2Start, st2End, holder.contentView, true);
            } else {
                // 无回复对象
                String text = data1.sendMember + ":  " + data1.content;
                LogUtil.logError(text);
                // Colors the name and the colon after it; e.g. "Tom:  hi" gives 0 to 4.
                setHighlightText(text, 0, data1.sendMember.length() + 1, 0, 0, holder.contentView, false);
            }
        } catch (Exception e) {
            // setSpan throws on offsets outside the text, so both null fields and bad offsets end
            // here with the plain content.
            e.printStackTrace();
            LogUtil.logError(e.toString());
            // 不处理文本高亮
            holder.contentView.setText(data1.content);
        }

        return convertView;
    }


    public void setHighlightText(String text, int st1, int st1End, int st2, int st2End, TextView tv, boolean isReply) {
        // The offsets are counted on the untrimmed text, so they line up only when trimming
        // removes nothing from the start.
        SpannableStringBuilder sp = new SpannableStringBuilder(text.trim().toString());
        ForegroundColorSpan orangeColor1 = new ForegroundColorSpan(context.getResources().getColor(R.color.common_yellow_color));
        // Two span objects are needed, because setting the same span object again on a Spannable
        // moves it instead of adding a second range.
        ForegroundColorSpan orangeColor2 = new ForegroundColorSpan(context.getResources().getColor(R.color.common_yellow_color));

        // st2 and st2End are used only when isReply is true.
        if (isReply) {
            sp.setSpan(
                    orangeColor1,
                    st1,
                    st1End,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(
                    orangeColor2,
                    st2,
                    st2End,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sp.setSpan(
                    orangeColor1,  // 高亮前缀
                    st1,
                    st1End,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv.setText(sp);
    }

    class ReplyViewHolder {

        public TextView contentView;

        public ReplyViewHolder(View convertView) {
            this.contentView = (TextView) convertView.findViewById(R.id.h2_showbill_details_item_lv_tv);
        }
    }

}
