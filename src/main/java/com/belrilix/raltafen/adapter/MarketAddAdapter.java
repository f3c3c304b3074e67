/*
 * Flattens MarketAddBean groups into one sectioned ListView. Each group gives a title row followed
 * by one row per entry of its list, and every position method walks the groups adding up these
 * sizes. Title rows are view type 0, are disabled and show the group title. Item rows are type 1
 * and are List<String> rows that show fields 0, 5 and 7, with a price colour taken from the sign
 * of field 8. An item row shows an added label when field 5 is in selectedCodes and an add image
 * otherwise; clicking the image reports field 5 to the AddButtonListener.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.MarketAddBean;
import com.belrilix.raltafen.util.listener.AddButtonListener;

import java.util.List;

public class MarketAddAdapter extends BaseListAdapter<MarketAddBean> {

    /**
     * Codes already added, matched against field 5 of each row. The list is kept as passed in, so
     * later changes by the caller show on the next bind.
     */
    private List<String> selectedCodes;

    private AddButtonListener addListener;

    public MarketAddAdapter(List<MarketAddBean> data, Context context, List<String> selectedCodes) {
        super(data, context);
        this.selectedCodes = selectedCodes;
    }

    @Override
    public int getCount() {
        // Each group counts its list size plus one title row, e.g. groups with 2 and 3 rows give 3
        // + 4 = 7 positions. Every bean's getList must be non-null.
        int count = 0;
        if (data != null) {
            for (MarketAddBean bean : data) {
                // 包括一个标题
                count += (bean.getList().size() + 1);
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {

        if (data == null || position < 0 || position > getCount()) {
            return null;
        }

        // Walks the groups with sum as the first position of the current group. With group sizes 3
        // and 4, position 4 fails the first check (4 - 0 < 3 is false), sum becomes 3, then offset
        // 1 selects list index 0 of the second group.
        int sum = 0;

        for (MarketAddBean bean : data) {
            int size = bean.getList().size() + 1;

            if ((position - sum) < size) {
                // 偏移大于0,表示是list列表项
                if (position - sum > 0) {
                    // Offset 1 maps to list index 0 because offset 0 is the title.
                    return bean.getList().get(position - sum - 1);
                } else {
                    // 偏移为0时,表示当前项为title
                    return bean.getTitle();
                }
            }
            sum += size;
        }

        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Positions where the offset from a group's start is exactly 0 are titles, e.g. positions 0
     * and 3 for group sizes 3 and 4; every other position is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions are reported as item rows.
        if (data == null || position < 0 || position > getCount()) {
            return 1;
        }

        int sum = 0;
        for (MarketAddBean bean : data) {
            int size = bean.getList().size() + 1;

            int offset = position - sum;
            if (offset == 0) {
                // 偏移为0时,表示当前项为title
                return 0;
            } else {
                sum += size;
            }
        }

        return 1;
    }

    /**
     * Title rows cannot be selected or clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returning false makes the ListView ask isEnabled for each position, so the disabled title
     * rows take effect.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {

        // With two view types declared, the ListView only hands back a convertView of the same
        // type, so the tag cast in case 1 finds a MarketAddViewHolder.
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.optional_add_title_layout, parent, false);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.optional_add_lv_item_title);
                tv.setText((String) getItem(position));
                break;

            case 1:
                MarketAddViewHolder holder = null;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.optional_add_item_layout, null);
                    holder = new MarketAddViewHolder();
                    holder.bigName = (TextView) convertView.findViewById(R.id.optional_add_lv_item_big_name);
                    holder.smallName = (TextView) convertView.findViewById(R.id.optional_add_lv_item_small_name);
                    holder.price = (TextView) convertView.findViewById(R.id.optional_add_lv_item_pice);
                    holder.addText = (TextView) convertView.findViewById(R.id.optional_add_lv_item_add_text);
                    holder.addImage = (ImageView) convertView.findViewById(R.id.optional_add_lv_item_add_image);
                    convertView.setTag(holder);
                } else {
                    holder = (MarketAddViewHolder) convertView.getTag();
                }


                // The unchecked cast relies on each list entry being a List<String>; the row needs
                // entries at indices 0, 5, 7 and 8.
                final List<String> row = (List<String>) getItem(position);
                holder.bigName.setText("[南]" + row.get(0));
                holder.smallName.setText(row.get(5));
                holder.price.setText(row.get(7));

                boolean selected = false;

                if (selectedCodes != null && selectedCodes.size() > 0) {
                    for (int i = 0; i < selectedCodes.size(); i++) {
                        // Linear scan; the first equal code marks the row as already added.
                        if (selectedCodes.get(i).equals(row.get(5))) {
                            // 该项已添加
                            selected = true;
                            break;
                        }
                    }
                }

                if (selected) {
                    // 显示已添加
                    holder.addText.setVisibility(View.VISIBLE);
                    holder.addImage.setVisibility(View.GONE);
                } else {
                    // 显示添加按钮
                    holder.addText.setVisibility(View.GONE);
                    holder.addImage.setVisibility(View.VISIBLE);
                }

                // The listener is only attached while the add image is visible. It captures this
                // row, so a click reports field 5 of the row bound at that time.
                if (holder.addImage.getVisibility() == View.VISIBLE) {
                    holder.addImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (addListener != null) {
                                addListener.OnAddButtonClick(row.get(5));
                            }

                        }
                    });
                }

                // Field 8 is parsed as a double; zero or above gives pink, below zero green, and
                // non-numeric text throws NumberFormatException.
                if (Double.parseDouble(row.get(8)) >= 0) {
                    holder.price.setTextColor(context.getResources().getColor(R.color.pink));
                } else {
                    holder.price.setTextColor(context.getResources().getColor(R.color.green));
                }
                break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * Keeps one listener; a later call replaces it and null makes add clicks do nothing.
     */
    public void setAddButtonClickListener(AddButtonListener listener) {
        this.addListener = listener;
    }

    static class MarketAddViewHolder {
        TextView bigName;
        TextView smallName;
        TextView price;
        TextView addText;
        ImageView addImage;
    }
}
