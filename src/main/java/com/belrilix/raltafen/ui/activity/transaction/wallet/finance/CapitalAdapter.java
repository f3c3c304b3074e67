/*
 * Renders a list of CapitalRecord entries as RecyclerView rows, each showing the record's date,
 * amount and charge. The list given to the constructor is held by reference and later refilled in
 * place by setRecords or emptied by clearRecords. The owner must call notifyDataSetChanged after
 * either call for the rows to change.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.finance;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilix.raltafen.R;

import java.util.List;

public class CapitalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference. setRecords and clearRecords mutate this same list object, so the list the
     * caller passed in changes with it.
     */
    private List<CapitalRecord> records;

    public CapitalAdapter(List<CapitalRecord> the_records) {
        records = the_records;
    }

    /**
     * Clears and then copies in the new entries. If the_records were this same list object, the
     * clear would empty it before the copy, leaving no rows.
     */
    public void setRecords(List<CapitalRecord> the_records) {
        records.clear();
        records.addAll(the_records);
    }

    public void clearRecords() {
        records.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.finance_money_item, parent, false);
        return new CapitalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CapitalViewHolder) {
            CapitalRecord record = records.get(position);
            CapitalViewHolder viewHolder = (CapitalViewHolder) holder;
            viewHolder.date.setText(record.date);
            // Appending an empty string turns each value into text, so setText receives a
            // CharSequence rather than a numeric argument.
            viewHolder.amount.setText(record.amount + "");
            viewHolder.charge.setText(record.charge + "");
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list is held, otherwise the list's size.
        return records == null || records.size() == 0 ? 0 : records.size();
    }

    static class CapitalViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView amount;
        TextView charge;

        public CapitalViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.finance_money_item_date);
            amount = (TextView) itemView.findViewById(R.id.finance_money_item_amount);
            charge = (TextView) itemView.findViewById(R.id.finance_money_item_charge);
        }
    }
}
