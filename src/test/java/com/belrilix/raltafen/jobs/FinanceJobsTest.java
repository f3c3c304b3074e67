package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.jobs.MoneyJobsSupport.login;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.mis;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.openAccount;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.store;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.text;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.tradeTab;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.transfer;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.until;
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
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Jobs 68-69: financing-fee and goods-loan-fee records (持仓 → FinanceActivity). */
@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {

    @After
    public void closeScreens() {
        MoneyJobsSupport.closeScreens();
    }


    /**
     * A trader holding AG long (financed) and CU short (borrowed goods) over one night: the
     * server charges the fees when the trading day ends. Returns the fee month (yyyyMM).
     */
    private static String holdOverNight() {
        login(openAccount(0));
        transfer(true, "2000000");
        mis("011014&BUYORSAL=B&WAREID=AG&PRICE=0&NUM=3&IPADDRESS=&SUBNO=");
        mis("011014&BUYORSAL=S&WAREID=CU&PRICE=0&NUM=2&IPADDRESS=&SUBNO=");
        store().nextSession();
        return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
    }

    private static FinanceActivity openFinance() {
        RaltafenActivity main = tradeTab(R.id.radio_button_2);
        main.findViewById(R.id.hold_jump_finance).performClick();
        return AppTestSupport.follow(main, FinanceActivity.class);
    }

    private static Callable<Boolean> items(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        };
    }

    private static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Job 68: the month's financing fees and their total; a month without fees shows empty. */
    @Test
    public void financingFeeRecords() {
        String month = holdOverNight();
        String mobile = com.belrilix.raltafen.RaltaFenApplication.getCurrentUser().getMobile();
        final FinanceActivity finance = openFinance();
        RecyclerView list = (RecyclerView) finance.findViewById(R.id.finance_money_recyclerview);
        until(items(list, 1));
        JSONObject fee = store().member(mobile).rzFees.get(0);
        assertTrue(fee.optString("fdate").startsWith(month));
        assertEquals(String.format(Locale.US, "%.2f", fee.optDouble("inoutmoney")), text(finance, R.id.finance_money_total));
        assertEquals(String.valueOf(fee.optDouble("inoutmoney")), text(item(list, 0), R.id.finance_money_item_charge));
        assertTrue(text(finance, R.id.finance_money_date).endsWith("月 融资费"));
        finance.findViewById(R.id.finance_money_information).performClick();
        RecyclerView months = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.finance_dialog_recycler_view);
        assertEquals(6, months.getAdapter().getItemCount());
        months.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        months.layout(0, 0, 800, 1000);
        View previous = months.findViewHolderForAdapterPosition(1).itemView;
        previous.findViewById(R.id.finance_date_item_tv).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View empty = finance.findViewById(R.id.list_empty_text);
                return empty != null && "本月暂无融资数据".equals(((android.widget.TextView) empty).getText().toString());
            }
        });
        assertEquals("0.00", text(finance, R.id.finance_money_total));
    }

    /** Job 69: the goods-loan page shows the borrowed lots and fee (rhfee × lots) per day. */
    @Test
    public void goodsLoanFeeRecords() {
        holdOverNight();
        String mobile = com.belrilix.raltafen.RaltaFenApplication.getCurrentUser().getMobile();
        FinanceActivity finance = openFinance();
        ((ViewPager) finance.findViewById(R.id.finance_viewpager)).setCurrentItem(1);
        RecyclerView list = (RecyclerView) finance.findViewById(R.id.finance_goods_recyclerview);
        until(items(list, 1));
        JSONObject fee = store().member(mobile).rhFees.get(0);
        assertEquals(-2, fee.optInt("tbillnum"));
        View row = item(list, 0);
        assertEquals("2手", text(row, R.id.finance_goods_item_num));
        assertTrue(text(row, R.id.finance_goods_item_wareid).endsWith("CU"));
        assertEquals(String.format(Locale.US, "%.2f", fee.optDouble("rhfee") * 2), text(row, R.id.finance_goods_item_charge));
        assertEquals(text(row, R.id.finance_goods_item_charge), text(finance, R.id.finance_goods_total));
    }
}
