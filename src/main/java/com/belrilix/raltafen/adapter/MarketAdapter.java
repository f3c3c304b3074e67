/*
 * RecyclerView adapter for a grid of market quotes. Each cell shows a name, latest price, change
 * and change percent taken from a MarketCategoryEntity's string list. The cell count is padded to
 * 3 or 6, and positions past the data are bound as empty cells with all four texts gone. Each bind
 * first restores the default text colours captured in the holder, then chooses a placeholder,
 * plain or coloured rendering from list entries 2 and 0. Clicks go through the adapter itself,
 * which reads the position from the item view's tag and passes it to an OnItemClickListener.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.MarketCategoryEntity;

import java.util.List;

public class MarketAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<MarketCategoryEntity> data;
    private Context context;
    /**
     * Optional; clicks are dropped while it is null.
     */
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MarketViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MarketAdapter(List<MarketCategoryEntity> dataSource, Context context1) {
        this.data = dataSource;
        this.context = context1;
    }

    public MarketViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.h2_vp_gv_item_layout, parent, false);
        // A single adapter-wide click handler serves every cell; the position comes back from the
        // tag set in bindHolder.
        view.setOnClickListener(this);
        return new MarketViewHolder(view);
    }

    public void bindHolder(MarketViewHolder holder, int position) {
        // The tag is set for every position, including padding cells, so a tap on an empty cell
        // still reports an index that may be past the end of data.
        holder.itemView.setTag(position);
        if (position < data.size()) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.priceView.setVisibility(View.VISIBLE);
            holder.incNumView.setVisibility(View.VISIBLE);
            holder.incPerView.setVisibility(View.VISIBLE);
            // Restores the holder's default colours, so a recycled cell that was pink or green
            // starts neutral.
            holder.priceView.setTextColor(holder.priceColors);
            holder.incNumView.setTextColor(holder.incNumColors);
            holder.incPerView.setTextColor(holder.incPerColors);

            int type = position;
            MarketCategoryEntity item = data.get(type);
            if (item != null) {
                // 设置数据
                if (!item.getList().get(2).equals("90")) {
                    bindPlaceholderRow(holder, position, item);
                } else {
                    if (item.getList().get(0).equals("----")) {
                        bindDataRow(holder, position, item);
                    }else {
                        bindColoredRow(holder, position, item);
                    }
                }
            }
        } else {
            holder.nameView.setVisibility(View.GONE);
            holder.priceView.setVisibility(View.GONE);
            holder.incNumView.setVisibility(View.GONE);
            holder.incPerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows entries 0, 7, 8 and 9 as given, with no colour change or sign formatting.
     */
    private void bindDataRow(MarketViewHolder holder, int position, MarketCategoryEntity item) {
        holder.nameView.setText(item.getList().get(0)); // 交易所代码
        holder.priceView.setText(item.getList().get(7)); // 最新价
        holder.incNumView.setText(item.getList().get(8)); // 涨幅
        holder.incPerView.setText(item.getList().get(9)); // 百分比
    }

    /**
     * Fills all four texts with dashes and ignores the item's values.
     */
    private void bindPlaceholderRow(MarketViewHolder holder, int position, MarketCategoryEntity item) {
        holder.nameView.setText("----");
        holder.priceView.setText("--.--");
        holder.incNumView.setText("--.--");
        holder.incPerView.setText("--.--");
    }

    private void bindColoredRow(MarketViewHolder holder, int position, MarketCategoryEntity item) {
        // Entries 8 and 9 must parse as doubles, or parseDouble throws NumberFormatException.
        double rest = Double.parseDouble(item.getList().get(8));
        double restPer = Double.parseDouble(item.getList().get(9));
        // A change of zero or more uses pink for all three figures; a negative change uses green.
        if (rest >= 0) {
            holder.priceView.setTextColor(context.getResources().getColor(R.color.pink));
            holder.incNumView.setTextColor(context.getResources().getColor(R.color.pink));
            holder.incPerView.setTextColor(context.getResources().getColor(R.color.pink));
        } else {
            holder.priceView.setTextColor(context.getResources().getColor(R.color.green));
            holder.incNumView.setTextColor(context.getResources().getColor(R.color.green));
            holder.incPerView.setTextColor(context.getResources().getColor(R.color.green));
        }
        //是否加上前缀[南]
        String name = item.getList().get(0).equals("----") ? item.getList().get(0)
                : ("[南]" + item.getList().get(0));
        holder.nameView.setText(name);
        holder.priceView.setText(item.getList().get(7)); // 最新价
        // Non-negative values get a leading plus, and the double's default string decides the
        // digits. Example: 1.5 gives "+1.5", 0.0 gives "+0.0", and -2.25 gives "-2.25". The
        // percent line then appends "%", so 0.8 gives "+0.8%".
        String num = rest >= 0 ? ("+" + rest) + "" : rest + "";
        holder.incNumView.setText(num + "");
        String per = restPer >= 0 ? ("+" + restPer) + "%" : restPer + "%";
        holder.incPerView.setText(per + "");
    }

    @Override
    public int getItemCount() {
        return getDisplayCount();
    }

    /**
     * Pads the count to full rows of three: 1 to 3 items give 3 cells and 4 to 6 give 6. Zero
     * stays 0, and more than 6 is returned unchanged. Example: 5 gives 6, and 8 gives 8.
     */
    public int getDisplayCount() {
        int dataSize = data.size();
        if (dataSize > 3 && dataSize <= 6) {
            return 6;
        }
        if (dataSize > 0 && dataSize <= 3) {
            return 3;
        }
        return dataSize;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Unboxes the Integer position that bindHolder stored in the tag.
            listener.onItemClick(v,(int) v.getTag());
        }
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Captures each text view's default colour list at creation, so bindHolder can reset colours
     * on every bind.
     */
    class MarketViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView priceView;
        private TextView incNumView;
        private TextView incPerView;
        private ColorStateList priceColors;
        private ColorStateList incNumColors;
        private ColorStateList incPerColors;

        public MarketViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.h2_vp_gv_item_name);
            priceView = (TextView) itemView.findViewById(R.id.h2_vp_gv_item_price);
            incNumView = (TextView) itemView.findViewById(R.id.h2_vp_gv_item_incnum);
            incPerView = (TextView) itemView.findViewById(R.id.h2_vp_gv_item_incper);
            priceColors = priceView.getTextColors();
            incNumColors = incNumView.getTextColors();
            incPerColors = incPerView.getTextColors();
        }
    }
}
