/*
 * Renders GoldLoanRecord entries as RecyclerView rows showing date, ware id, quantity and charge.
 * The list passed to the constructor is held by reference, and setRecords or clearRecords change
 * it in place. The owner calls notifyDataSetChanged afterwards to refresh the rows.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.finance;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilix.raltafen.R;

import java.util.List;

public class GoldLoanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so setRecords and clearRecords also change the list that GoldLoanView
     * handed in.
     */
    private List<GoldLoanRecord> records;

    public GoldLoanAdapter(List<GoldLoanRecord> the_records) {
        records = the_records;
    }

    /**
     * Clears before copying. Passing this same list object would empty it first and leave no rows.
     */
    public void setRecords(List<GoldLoanRecord> the_records) {
        records.clear();
        records.addAll(the_records);
    }

    public void clearRecords() {
        records.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.finance_goods_item, parent, false);
        return new GoldLoanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoldLoanViewHolder) {
            GoldLoanRecord record = records.get(position);
            GoldLoanViewHolder viewHolder = (GoldLoanViewHolder) holder;
            viewHolder.date.setText(record.date);
            viewHolder.wareId.setText(record.wareId);
            // Appends the 手 unit to the quantity, e.g. num 3 shows as "3手"; the concatenation also
            // keeps setText from receiving a bare int.
            viewHolder.num.setText(record.num + "手");
            // charge is already a String; concatenating with "" leaves it unchanged, except that
            // null becomes "null".
            viewHolder.charge.setText(record.charge+"");
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list is held, otherwise its size.
        return records == null || records.size() == 0 ? 0 : records.size();
    }

    static class GoldLoanViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView wareId;
        TextView num;
        TextView charge;

        public GoldLoanViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.finance_goods_item_date);
            wareId = (TextView) itemView.findViewById(R.id.finance_goods_item_wareid);
            num = (TextView) itemView.findViewById(R.id.finance_goods_item_num);
            charge = (TextView) itemView.findViewById(R.id.finance_goods_item_charge);
        }
    }
}
