/*
 * Robolectric tests for the fee records page reached from the trade tab. holdOverNight opens and
 * funds an account, buys AG and sells CU through mis, then ends the session so the store charges
 * financing and goods-loan fees. pickMonth waits until no HTTP calls are running, so no earlier
 * page load can land after the choice, then opens the month dialog and clicks the matching row.
 * items polls a list's count, and item binds one row in a fresh holder so its text can be read.
 * Each test compares the page's rows and total with the fee records the store holds for the
 * member.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.AppTestSupport.waitFor;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.mis;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.openAccount;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.store;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.tradeTab;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.transfer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.transaction.wallet.finance.FinanceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Financing-fee and goods-loan-fee records (持仓 → FinanceActivity). */
@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {

    /**
     * A trader holding AG long (financed) and CU short (borrowed goods) over one night: the
     * server charges the fees when the trading day ends. Returns the fee month (yyyyMM) as the
     * server dates the fees: the month of the session that ended.
     */
    private static String holdOverNight() {
        // openAccount(0) returns the new member's mobile; the account is funded with 2000000, then
        // orders buy 3 AG and sell 2 CU.
        String mobile = openAccount(0);
        transfer(true, "2000000");
        mis("011014&BUYORSAL=B&WAREID=AG&PRICE=0&NUM=3&IPADDRESS=&SUBNO=");
        mis("011014&BUYORSAL=S&WAREID=CU&PRICE=0&NUM=2&IPADDRESS=&SUBNO=");
        // Ending the session is what makes the store charge fees on the positions held.
        store().nextSession();
        // The first six characters of the fee's fdate give its yyyyMM month.
        return store().member(mobile).rzFees.get(0).optString("fdate").substring(0, 6);
    }

    /** Picks a month (yyyyMM) in the page's month dialog, which lists six months. */
    private static void pickMonth(FinanceActivity finance, int button, String month) {
        // the page's earlier loads end and their answers land first, so none can come last
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The running count is read before idling, so a call that finishes during the idle
                // still forces another pass; the wait ends only when nothing was running at the
                // start of a pass.
                boolean quiet = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
                MoneyJobsSupport.idle();
                return quiet;
            }
        });
        finance.findViewById(button).performClick();
        RecyclerView months = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.finance_dialog_recycler_view);
        // The dialog lists six months; a 3000 px tall layout binds all six, so every position has
        // a view holder.
        assertEquals(6, months.getAdapter().getItemCount());
        months.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        months.layout(0, 0, 800, 3000);
        // yyyyMM is split into year and two-digit month with 年 and 月 added, keeping any leading
        // zero of the month.
        String label = month.substring(0, 4) + "年" + month.substring(4) + "月";
        for (int i = 0; i < 6; i++) {
            View row = months.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.finance_date_item_tv);
            if (label.equals(text(row, R.id.finance_date_item_tv))) {
                row.performClick();
                return;
            }
        }
        // Reaching here means the wanted month was not among the six.
        throw new AssertionError("no month " + label);
    }

    private static FinanceActivity openFinance() {
        RaltafenActivity main = tradeTab(R.id.radio_button_2);
        // The finance link is clicked on the trade tab opened at its second radio button.
        main.findViewById(R.id.hold_jump_finance).performClick();
        return AppTestSupport.follow(main, FinanceActivity.class);
    }

    private static Callable<Boolean> items(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null adapter counts as not ready yet.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        };
    }

    private static View item(RecyclerView list, int position) {
        // A fresh holder is created and bound outside the list, so a row can be read without the
        // list laying it out; view type 0 is used.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The month's financing fees and their total; a month without fees shows empty. */
    @Test
    public void financingFeeRecords() {
        String month = holdOverNight();
        String mobile = com.belrilix.raltafen.RaltaFenApplication.getCurrentUser().getMobile();
        final FinanceActivity finance = openFinance();
        pickMonth(finance, R.id.finance_money_information, month);
        RecyclerView list = (RecyclerView) finance.findViewById(R.id.finance_money_recyclerview);
        waitFor(items(list, 1));
        JSONObject fee = store().member(mobile).rzFees.get(0);
        // The total is formatted to two decimals in the US locale, while the row shows Double's
        // own string; for example, 12.5 gives a total of 12.50 and a row of 12.5.
        assertEquals(String.format(Locale.US, "%.2f", fee.optDouble("inoutmoney")), text(finance, R.id.finance_money_total));
        assertEquals(String.valueOf(fee.optDouble("inoutmoney")), text(item(list, 0), R.id.finance_money_item_charge));
        assertTrue(text(finance, R.id.finance_money_date).endsWith("月 融资费"));
        // The month before the fee month has no fees, so the list shows its empty text and the
        // total falls to 0.00.
        String before = YearMonth.parse(month, DateTimeFormatter.ofPattern("yyyyMM")).minusMonths(1)
                .format(DateTimeFormatter.ofPattern("yyyyMM"));
        pickMonth(finance, R.id.finance_money_information, before);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View empty = finance.findViewById(R.id.list_empty_text);
                return empty != null && "本月暂无融资数据".equals(((android.widget.TextView) empty).getText().toString());
            }
        });
        assertEquals("0.00", text(finance, R.id.finance_money_total));
    }

    /** The goods-loan page shows the borrowed lots and fee (rhfee × lots) per day. */
    @Test
    public void goodsLoanFeeRecords() {
        String month = holdOverNight();
        String mobile = com.belrilix.raltafen.RaltaFenApplication.getCurrentUser().getMobile();
        FinanceActivity finance = openFinance();
        ((ViewPager) finance.findViewById(R.id.finance_viewpager)).setCurrentItem(1);
        pickMonth(finance, R.id.finance_goods_information, month);
        RecyclerView list = (RecyclerView) finance.findViewById(R.id.finance_goods_recyclerview);
        waitFor(items(list, 1));
        JSONObject fee = store().member(mobile).rhFees.get(0);
        // The stored lot count for the short CU position is -2, yet the row shows it as 2手.
        assertEquals(-2, fee.optInt("tbillnum"));
        View row = item(list, 0);
        assertEquals("2手", text(row, R.id.finance_goods_item_num));
        assertTrue(text(row, R.id.finance_goods_item_wareid).endsWith("CU"));
        // The charge is rhfee times 2 lots, for example an rhfee of 1.5 gives 3.00; with one row,
        // the page total must equal it.
        assertEquals(String.format(Locale.US, "%.2f", fee.optDouble("rhfee") * 2), text(row, R.id.finance_goods_item_charge));
        assertEquals(text(row, R.id.finance_goods_item_charge), text(finance, R.id.finance_goods_total));
    }
}
