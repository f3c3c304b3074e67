/*
 * Binds each HmHongBaoEntity.ListBean of a recycler list to its item view. onBindItem maps the
 * holder's layout position back to a data index, parses the row's status string and passes both to
 * bindItem. bindItem fills seven text fields. It then uses the status to pick the tips background
 * colour and the right-container image. Only for status 1 does it attach a tips click that reports
 * the row's hid to the single registered OnHongbaoClickListener. That listener is read at click
 * time, so it can be registered before or after rows are bound.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.HmHongBaoEntity;

import java.util.List;

public class HongbaoAdapter extends BaseRecyclerAdapter<HmHongBaoEntity.ListBean> {
    /**
     * View ids, fixed per adapter, passed to holder.setText and holder.setBackgroundResource for
     * every bound row.
     */
    private final int titleId = R.id.person_hongbao_title;
    private final int textjId = R.id.person_hongbao_textj;

    private final int amountId = R.id.person_hongbao_amount;
    private final int sdateId = R.id.person_hongbao_sdate;
    private final int edateId = R.id.person_hongbao_edate;
    private final int tipsId = R.id.person_hongbao_tips;
    private final int trannumId = R.id.person_hongbao_trannum;
    private final int rightContainerId = R.id.person_hongbao_right_container;

    /**
     * Status values as parsed from the bean's status string. In the switch, 0, 1 and 2 get the red
     * right-container image and 3, 4, -1 and -2 get the grey one; any other value leaves the image
     * the recycled view last had.
     */
    private final int statusNotMet = 0;
    private final int statusClaimable = 1;
    private final int statusClaimed = 2;
    private final int statusThree = 3;
    private final int statusFour = 4;
    private final int statusMinusOne = -1;
    private final int statusMinusTwo = -2;

    private OnHongbaoClickListener listener;

    public HongbaoAdapter(Context context, int layoutResId, List<HmHongBaoEntity.ListBean> data) {
        super(context, layoutResId, data);
    }

    @Override
    public void onBindItem(CommonViewHolder holder, int position) {
        // Uses the holder's layout position rather than the position argument and subtracts one
        // when any header exists, e.g. headerCount 1 and layout position 3 read data index 2.
        int finalPosition = getPosition(holder);
        HmHongBaoEntity.ListBean bean = data.get(finalPosition);
        if (bean != null) {
            // A null or non-numeric status makes Integer.parseInt throw NumberFormatException
            // before anything is bound.
            int status = Integer.parseInt(bean.getStatus());
            bindItem(holder, status, bean);
        }
    }

    /**
     * 获取当前holder在data中的位置信息,可能需要减去header view的个数
     */
    private int getPosition(CommonViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (headerCount != 0) {
            position--;
        }
        return position;
    }

    public void bindItem(CommonViewHolder holder, int status, final HmHongBaoEntity.ListBean bean) {
        holder.setText(titleId, bean.getTitle());
        holder.setText(trannumId, bean.getTradenum());
        holder.setText(textjId, bean.getTxtj());
        holder.setText(sdateId, bean.getSdate());
        holder.setText(edateId, bean.getEdate());
        holder.setText(amountId, bean.getAmount());
        holder.setText(tipsId, bean.getTips());
        // The tips view is fetched directly because its background and click handler are changed,
        // which holder.setText does not cover.
        TextView textViewTips = (TextView) holder.getView(R.id.person_hongbao_tips);
        if (status == statusClaimable) {
            textViewTips.setBackgroundColor(context.getResources().getColor(R.color.common_yellow_color));
        } else {
            textViewTips.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        // Views are recycled, so the handler is cleared first; otherwise a row that once held a
        // claimable item would keep a click that reports that item's hid.
        textViewTips.setOnClickListener(null);
        switch (status) {
            case statusNotMet:
                holder.setBackgroundResource(rightContainerId, R.mipmap.hongbao_right_red);
                break;
            case statusClaimable:
                holder.setBackgroundResource(rightContainerId, R.mipmap.hongbao_right_red);
                // The anonymous listener captures the final bean, so a click reports the hid of
                // the item bound to this view at that moment.
                holder.getView(R.id.person_hongbao_tips).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onHongbaoClick(v, bean.getHid());
                        }
                    }
                });
                break;
            case statusClaimed:
                holder.setBackgroundResource(rightContainerId, R.mipmap.hongbao_right_red);
                break;
            case 3:
                holder.setBackgroundResource(rightContainerId, R.mipmap.hongbao_righr_grey);
                break;
            case 4:
                holder.setBackgroundResource(rightContainerId, R.mipmap.hongbao_righr_grey);
                break;
            case -1:
                holder.setBackgroundResource(rightContainerId, R.mipmap.hongbao_righr_grey);
                break;
            case -2:
                holder.setBackgroundResource(rightContainerId, R.mipmap.hongbao_righr_grey);
                break;
        }
    }

    /**
     * Keeps one listener; a later call replaces it, and null makes claimable clicks do nothing
     * because onClick checks for null.
     */
    public void setOnHongbaoClickListener(OnHongbaoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked tips view and the hid of the item it belongs to.
     */
    public interface OnHongbaoClickListener {
        void onHongbaoClick(View view, String hid);
    }
}
