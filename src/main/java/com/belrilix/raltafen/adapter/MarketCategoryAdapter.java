/*
 * Binds each MarketCategoryEntity's string list to a quote row in a ListView. It shows the name
 * (field 0), variety (5) and latest price (7). Turnover (36) and volume (13) are scaled by
 * formatAmount and formatVolume. Field 9 is the change percent, whose sign sets the text prefix,
 * the badge background and the price colour. Each list needs at least 37 entries.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.MarketCategoryEntity;

import java.text.DecimalFormat;
import java.util.List;

public class MarketCategoryAdapter extends BaseListAdapter<MarketCategoryEntity> {

    /**
     * "#.00" always prints two decimals and no leading zero, e.g. 12.3456 gives "12.35" and 0.5
     * gives ".50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#.00");

    public MarketCategoryAdapter(List<MarketCategoryEntity> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        MarketCategoryViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.optional_lv_item_layout, parent, false);
            holder = new MarketCategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MarketCategoryViewHolder) convertView.getTag();
        }

        List<String> datas = data.get(position).getList();

        holder.name.setText("[南]" + datas.get(0));
        holder.variety.setText(datas.get(5));
        holder.turnover.setText(formatAmount(datas.get(36)));
        holder.volume.setText(formatVolume(datas.get(13)));

        // The sign of field 9 sets the colours here and the "+" prefix below; non-numeric text
        // throws NumberFormatException.
        double changePercent = Double.parseDouble(datas.get(9));

        if (changePercent >= 0) {
            holder.changePercent.setBackground(context.getResources().getDrawable(R.drawable.comm_selector_red));
            holder.latestPrice.setTextColor(context.getResources().getColor(R.color.pink));
        } else {
            holder.changePercent.setBackground(context.getResources().getDrawable(R.drawable.comm_selector_green));
            holder.latestPrice.setTextColor(context.getResources().getColor(R.color.green));
        }

        // Zero and positive values get a "+": 1.5 gives "+1.5%", 0.0 gives "+0.0%", -2.3 gives
        // "-2.3%".
        String value = (changePercent >= 0) ? "+" + changePercent : changePercent + "";
        holder.changePercent.setText(value + "%");

        holder.latestPrice.setText(datas.get(7));

        return convertView;
    }

    public String formatAmount(String data) {
        float d = Float.parseFloat(data);
        // floor(log10(d)) is the digit count minus one: 9999 gives 3 and 10000 gives 4. For 0,
        // log10 is negative infinity and the int cast gives Integer.MIN_VALUE; for negatives it is
        // NaN and the cast gives 0. Both keep the raw text.
        int digits = (int) Math.floor(Math.log10(d));

        // 达到万位时以万为单位显示
        if (digits >= 4) {
            // Example: 25000 becomes 2.5 and prints as "2.50" before the suffix. The value is
            // parsed as a float, so only about seven significant digits survive.
            return priceFormat.format(d / 10000F) + "万元";
        } else {
            // Below the threshold the original string is returned unchanged, e.g. "850.5" stays
            // "850.5".
            return data + "元";
        }
    }

    /**
     * Same threshold and scaling as formatAmount, with the volume suffixes instead.
     */
    public String formatVolume(String data) {
        float d = Float.parseFloat(data);
        int digits = (int) Math.floor(Math.log10(d));

        // 达到万位时以万为单位显示
        if (digits >= 4) {
            return priceFormat.format(d / 10000F) + "万手";
        } else {
            return data + "手";
        }
    }

    private class MarketCategoryViewHolder {
        TextView name;
        TextView variety;
        TextView turnover;
        TextView volume;
        TextView latestPrice;
        TextView changePercent;

        public MarketCategoryViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.optional_lv_item_mc);
            variety = (TextView) convertView.findViewById(R.id.optional_lv_item_pz);
            turnover = (TextView) convertView.findViewById(R.id.optional_lv_item_cje);
            volume = (TextView) convertView.findViewById(R.id.optional_lv_item_cjl);
            latestPrice = (TextView) convertView.findViewById(R.id.optional_lv_item_zxj);
            changePercent = (TextView) convertView.findViewById(R.id.optional_lv_item_zdf);
        }
    }
}
