/*
 * Shows one month's goods-loan records with their summed charge, loaded through the shared
 * GoldLoanRecordLoader. The first load, for the current month, runs once from onInit. Tapping the
 * information view opens DateDialog, and the chosen month triggers another fetch. Each fetch
 * clears the list and shows a loading view. The loader callback then shows the records and total,
 * a no-data message, or a failure view. currentMonth, in "yyyy-MM月" form, is the state that links
 * the month label, the picker callback and getMonthRange.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.finance;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.account.request.GoldLoanRecordLoader;
import com.belrilix.raltafen.ui.activity.transaction.tab.BaseTransactionView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GoldLoanView extends BaseTransactionView implements View.OnClickListener {

    private TextView dateText;
    private TextView totalText;
    private GoldLoanAdapter adapter;
    private FrameLayout stateContainer;
    private RecyclerView recyclerView;
    /**
     * Limits onInit to one initial load, though FinanceActivity calls it on every selection of
     * this page.
     */
    private boolean needLoad = true;
    /**
     * Month label in "yyyy-MM月" form, parsed back by getMonthRange to build the request range.
     */
    private String currentMonth;


    public GoldLoanView(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.finance_goods_layout, null);
        View informationView = view.findViewById(R.id.finance_goods_information);
        dateText = (TextView) view.findViewById(R.id.finance_goods_date);
        totalText = (TextView) view.findViewById(R.id.finance_goods_total);
        recyclerView = (RecyclerView) view.findViewById(R.id.finance_goods_recyclerview);
        informationView.setOnClickListener(this);
        stateContainer = (FrameLayout) view.findViewById(R.id.finance_state_container);
        return view;
    }

    @Override
    protected void onInit() {
        if (needLoad) {
            needLoad = false;
            // The pattern must match the one getMonthRange parses with, or the range cannot be
            // built.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM月");
            currentMonth = sdf.format(new Date());
            dateText.setText(currentMonth+" 融货费");
            fetchRecords();
        }
    }

    private void fetchRecords() {
        showLoading();
        GoldLoanRecordLoader loader = GoldLoanRecordLoader.getInstance();
        // Sets a new listener before each request so the result is routed to this view's display
        // methods.
        loader.setListener(new GoldLoanRecordLoader.GoldLoanRecordListener() {
            @Override
            public void onResult(boolean success, String message, List<GoldLoanRecord> the_records) {
                if (success) {
                    showRecords(the_records);
                    updateTotal(the_records);
                } else if ("无数据".equals(message)) {
                    showEmpty();
                } else {
                    showFailure();
                }
            }
        });

        // Depends on currentMonth, which onInit and the date callback always set before fetching.
        List<String> dateRange = getMonthRange();
        loader.loadRecords(dateRange.get(0), dateRange.get(1));
    }

    private void updateTotal(List<GoldLoanRecord> the_records) {
        // Sums every charge after parsing it from text, so each charge must be a numeric string or
        // parseDouble throws. For example "1.5" and "2.255" add to 3.755, which "0.00" shows with
        // two decimals; an empty list shows "0.00".
        double total = 0;
        for (int i=0; i<the_records.size(); i++) {
            GoldLoanRecord record = the_records.get(i);
            total += Double.parseDouble(record.charge);
        }
        DecimalFormat df = new DecimalFormat("0.00");
        String format = df.format(total);
        totalText.setText(format);
    }

    private void showRecords(List<GoldLoanRecord> the_records) {
        stateContainer.removeAllViews();

        // The first successful load sets up the layout manager, divider and adapter. Later loads
        // refill the existing adapter, so the divider is not stacked.
        if (adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration());
            // The adapter keeps this list, and later setRecords calls clear and refill it in
            // place.
            adapter = new GoldLoanAdapter(the_records);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setRecords(the_records);
            adapter.notifyDataSetChanged();
        }
    }

    private void showLoading() {
        // Clears the old month's rows so they don't show under the loading view.
        if (adapter != null) {
            adapter.clearRecords();
            adapter.notifyDataSetChanged();
        }
        // Each state method clears the container first, so it never holds more than one status
        // view.
        stateContainer.removeAllViews();
        View loadingView = LayoutInflater.from(context).inflate(R.layout.common_list_loading, null);
        stateContainer.addView(loadingView);
    }

    private void showEmpty() {
        stateContainer.removeAllViews();
        View emptyView = LayoutInflater.from(context).inflate(R.layout.common_list_empty, null);
        View imageView = emptyView.findViewById(R.id.list_empty_icon);
        // Hides the icon so only the message text appears.
        imageView.setVisibility(View.GONE);
        TextView textView = (TextView) emptyView.findViewById(R.id.list_empty_text);
        textView.setText("本月暂无融货数据");
        stateContainer.addView(emptyView);
    }

    private void showFailure() {
        stateContainer.removeAllViews();
        View failView = LayoutInflater.from(context).inflate(R.layout.common_list_fail, null);
        stateContainer.addView(failView);
    }

    /**
     * Produces the first and last day of currentMonth as "yyyyMMdd" strings. Parsing gives day 1
     * of the month. getActualMaximum then supplies the month's true length, e.g. 28 or 29 for
     * February depending on the year.
     */
    private List<String> getMonthRange() {
        SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM月");
        SimpleDateFormat outSdf = new SimpleDateFormat("yyyyMMdd");

        Date date = null;
        try {
            date = inSdf.parse(currentMonth);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date startDate = null;
        Date endDate = null;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startDate = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE));
            endDate = calendar.getTime();
        }

        List<String> list = new ArrayList<>();
        list.add(outSdf.format(startDate));
        list.add(outSdf.format(endDate));
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finance_goods_information:
                DateDialog dateDialog = new DateDialog(context, new DateDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date) {
                        // Resets the shown total immediately so the previous month's figure isn't
                        // left on screen during loading.
                        totalText.setText("0.00");
                        // Converts DateDialog's "yyyy年MM月" into the "yyyy-MM月" form that
                        // getMonthRange expects.
                        currentMonth = date.replace("年", "-");
                        dateText.setText(currentMonth+" 融货费");
                        fetchRecords();
                    }
                });
                dateDialog.show();
                break;
        }
    }
}
