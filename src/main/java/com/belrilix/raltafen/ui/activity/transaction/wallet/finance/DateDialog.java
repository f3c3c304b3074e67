/*
 * Month picker dialog listing the current month and the five months before it, newest first, as
 * "yyyy年MM月" strings. onCreate sizes the window to part of the screen, sets the content and then
 * builds the list. Tapping a row passes that row's month string to the listener and dismisses the
 * dialog. The months list is only built in onCreate, so the adapter reports no rows before then.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.finance;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrilix.raltafen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateDialog extends Dialog {
    private Context context;
    private OnDateSelectedListener listener;
    /**
     * Parses and re-formats each label in bindHolder, using the same pattern the month strings are
     * built with.
     */
    private final SimpleDateFormat monthFormat;
    private List<String> months;

    public DateDialog(Context context, OnDateSelectedListener listener) {
        super(context, R.style.purchase_dialog_style);
        this.context = context;
        this.listener = listener;
        monthFormat = new SimpleDateFormat("yyyy年MM月");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        // Sizes the window to 80% of the display width and 50% of its height, e.g. a 1080x1920
        // display gives 864x960.
        attributes.width = (int) (display.getWidth() * 0.8);
        attributes.height = (int) (display.getHeight() * 0.5);
        dialogWindow.setAttributes(attributes);
        // Touching outside cancels the dialog without calling the listener.
        setCanceledOnTouchOutside(true);

        // Must come before setupMonths, which looks up the RecyclerView inside this layout.
        setContentView(R.layout.finance_date_dialog);
        setupMonths();
    }

    private void setupMonths() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        months = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Steps one month ahead so the loop's first decrement lands back on the current month. The
        // six passes then yield the current month and the five before it. Calendar.add rolls years
        // over, so starting in January the list continues into December of the prior year.
        calendar.add(Calendar.MONTH, 1);
        Date date;
        for (int i = 0; i < 6; i++) {
            calendar.add(Calendar.MONTH, -1);
            date = calendar.getTime();
            months.add(sdf.format(date));
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.finance_dialog_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setAdapter(new DateAdapter());
    }

    class DateAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((DateViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public DateViewHolder createHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(context).inflate(R.layout.finance_date_item, parent, false);
            final DateViewHolder holder = new DateViewHolder(view);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when the row is clicked, because recycled holders are
                    // bound to different rows over time.
                    int position = holder.getAdapterPosition();
                    if (listener != null) {
                        listener.onDateSelected(months.get(position));
                    }
                    // The dialog closes after any tap, even when no listener was given.
                    dismiss();
                }
            });
            return holder;
        }

        public void bindHolder(DateViewHolder holder, int position) {
            String date = months.get(position);
            Date monthDate = null;
            try {
                // Parsing and re-formatting with one pattern gives back the same text for a
                // well-formed entry.
                monthDate = monthFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.textView.setText(monthFormat.format(monthDate));
        }

        @Override
        public int getItemCount() {
            // months stays null until setupMonths runs in onCreate.
            return months == null ? 0 : months.size();
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public DateViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.finance_date_item_tv);
        }
    }

    public interface OnDateSelectedListener {
        /**
         * month arrives in "yyyy年MM月" form.
         */
        void onDateSelected(String month);
    }
}
