/*
 * Tests the buy/sell page's order list, cancels of resting entrusts and condition orders, and the
 * deal and entrust record screen. Each test seeds its orders through the trader's adapter calls
 * before any screen opens. oneOrder then opens the trade tab's first page, switches the list's tab
 * if asked, and waits for a single row, and cancel taps that row's button, confirms, and waits for
 * the toast and an empty list. The records are read in OrderActivity, opened with an "order" extra
 * of 0 or 1, whose selected tab is found from the text colour. The price and dialog helpers are
 * shared with OrderJobsTest.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.jobs.OrderJobsTest.base;
import static com.belrilix.raltafen.jobs.OrderJobsTest.dialogAfter;
import static com.belrilix.raltafen.jobs.OrderJobsTest.orderList;
import static com.belrilix.raltafen.jobs.OrderJobsTest.f2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.transaction.bigleg.BuySellFragmentNew;
import com.belrilix.raltafen.ui.activity.transaction.wallet.order.OrderActivity;
import com.belrilix.raltafen.ui.fragment.TradeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Pending entrusts and condition orders on the buy/sell page of the trade tab, and
 * the deal and entrust records.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListJobsTest {

    /**
     * Filled by oneOrder; dealAndEntrustRecords leaves them unset.
     */
    private OrdersSetup trader;
    private RaltafenActivity main;
    private TradeFragment trade;

    @Rule
    public final ExternalResource heldPrices = OrdersSetup.heldPrices();

    /** The buy/sell page's order list (on the given tab of it, or the first for 0) once it shows one row. */
    private ListView oneOrder(OrdersSetup t, int tab) {
        trader = t;
        RaltafenActivity[] a = new RaltafenActivity[1];
        trade = OrdersSetup.openTradeTab(a);
        main = a[0];
        OrdersSetup.click(trade.getView(), R.id.radio_button_1);
        // Unlike buySellPage, this selects no ware and does not wait for a quote; it waits only
        // for the order list.
        View page = OrdersSetup.page(trade, BuySellFragmentNew.class).getView();
        // With 0 the list keeps its default tab; otherwise the radio with that id inside
        // deal_order is clicked.
        if (tab != 0) page.findViewById(R.id.deal_order).findViewById(tab).performClick();
        final ListView list = orderList(page);
        // The adapter may still be null before the first load, so the wait checks for it before
        // counting rows.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        return list;
    }

    /** Taps the row's cancel button and confirms; waits for the success toast and the emptied list. */
    private static void cancel(final ListView list, View row, int button, int sure) {
        row.findViewById(button).performClick();
        // dialogAfter(null) accepts whatever dialog is showing after the tap.
        Dialog d = dialogAfter(null);
        OrdersSetup.click(d.getWindow().getDecorView(), sure);
        AppTestSupport.waitFor(OrdersSetup.toastIs("撤单成功"));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No null check is needed here, because the list already had an adapter when
                // oneOrder returned.
                return list.getAdapter().getCount() == 0;
            }
        });
    }

    @Test
    public void cancelPendingEntrust() throws Exception {
        OrdersSetup t = OrdersSetup.trader(100000);
        double b = base("CU");
        // A buy 0.5 below the pinned price rests unfilled, so it shows as a cancellable row.
        t.adapter("011013&BUYORSAL=B&WAREID=CU&PRICE=" + f2(b - 0.5) + "&NUM=5&IPADDRESS=127.0.0.1");
        ListView list = oneOrder(t, 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("撤单", text(row, R.id.entrust_item_button));
        cancel(list, row, R.id.entrust_item_button, R.id.entrust_cancel_sure);
        // A cancelled entrust ends with status "D", whereas "C" marks a filled order in
        // OrderJobsTest.
        assertEquals("D", OrdersSetup.store().orders(t.mobile).get(0).status);
    }

    @Test
    public void cancelConditionOrder() throws Exception {
        OrdersSetup t = OrdersSetup.trader(100000);
        final double b = base("CU");
        // The row shows the trigger after a "<" sign, as asserted below.
        t.adapter("011018&BUYORSAL=B&WAREID=CU&PRICE=" + f2(b - 0.4) + "&NUM=1&TOUCHPRICE=" + f2(b - 0.5)
                + "&CONDITION=B&IPADDRESS=&VALIDDATE=");
        ListView list = oneOrder(t, R.id.tab_radio_button_2);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row, R.id.condition_item_touch_price).contains("<" + f2(b - 0.5)));
        cancel(list, row, R.id.condition_item_button, R.id.condition_cancel_sure);
        // For condition orders, "C" is the state after a cancel.
        assertEquals("C", t.member.conditions.get(0).state);
    }

    /** Condition orders that arrive after the user went back to 委托 leave the entrust list shown. */
    @Test
    public void lateConditionOrdersStayOffTheEntrustTab() throws Exception {
        OrdersSetup t = OrdersSetup.trader(100000);
        double b = base("CU");
        t.adapter("011013&BUYORSAL=B&WAREID=CU&PRICE=" + f2(b - 0.5) + "&NUM=5&IPADDRESS=127.0.0.1");
        t.adapter("011018&BUYORSAL=B&WAREID=CU&PRICE=" + f2(b - 0.4) + "&NUM=1&TOUCHPRICE=" + f2(b - 0.5)
                + "&CONDITION=B&IPADDRESS=&VALIDDATE=");
        // The wait for exactly one row on the entrust tab shows that the condition order is not
        // listed there.
        ListView list = oneOrder(t, 0);
        View tabs = OrdersSetup.page(trade, BuySellFragmentNew.class).getView().findViewById(R.id.deal_order);
        // Going to the condition tab and straight back lets condition results arrive after the
        // entrust tab is shown again; settle(2000) gives them time to land.
        tabs.findViewById(R.id.tab_radio_button_2).performClick();
        tabs.findViewById(R.id.tab_radio_button_1).performClick();
        AppTestSupport.settle(2000);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 must still be an entrust row, with its entrust_item_button, rather than a
        // condition row.
        assertTrue(row.findViewById(R.id.entrust_item_button) != null);
    }

    @Test
    public void dealAndEntrustRecords() throws Exception {
        OrdersSetup t = OrdersSetup.trader(100000);
        double b = base("CU");
        t.adapter("011014&BUYORSAL=B&WAREID=CU&PRICE=0&NUM=2&IPADDRESS=&SUBNO=");
        // nextSession separates the first buy from the later sell, so the deal list holds trades
        // from two sessions.
        OrdersSetup.store().nextSession();
        t.adapter("011014&BUYORSAL=S&WAREID=CU&PRICE=0&NUM=1&IPADDRESS=&SUBNO=");
        // base is pinned again after the trades, so the resting buy sits 0.5 below the price at
        // that moment.
        b = base("CU");
        t.adapter("011013&BUYORSAL=B&WAREID=CU&PRICE=" + f2(b - 0.5) + "&NUM=1&IPADDRESS=127.0.0.1");

        // An "order" extra of 0 opens the deals tab and 1 opens the entrusts tab, as the
        // highlightedTab checks confirm.
        Intent deals = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("order", 0);
        OrderActivity activity = AppTestSupport.open(OrderActivity.class, deals);
        final ListView dealList = (ListView) activity.findViewById(R.id.order_deal_listview);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dealList.getAdapter() != null && dealList.getAdapter().getCount() >= 3;
            }
        });
        assertEquals("成交", highlightedTab(activity));
        View today = dealList.getAdapter().getView(0, null, dealList);
        // The later sell comes first and the earlier buy second, so deals are listed newest first.
        assertEquals("卖", text(today, R.id.order_deal_buyorsal));
        View older = dealList.getAdapter().getView(1, null, dealList);
        assertEquals("买", text(older, R.id.order_deal_buyorsal));

        Intent entrusts = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("order", 1);
        OrderActivity second = AppTestSupport.open(OrderActivity.class, entrusts);
        final ListView entrustList = (ListView) second.findViewById(R.id.order_entrust_listview);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entrustList.getAdapter() != null && entrustList.getAdapter().getCount() >= 3;
            }
        });
        assertEquals("委托", highlightedTab(second));
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < entrustList.getAdapter().getCount(); i++) {
            Object item = entrustList.getAdapter().getItem(i);
            // Null items are skipped, so only rows backed by data are read.
            if (item == null) continue;
            // Each row adds "price|status;", and the joined string doubles as the failure message.
            View row = entrustList.getAdapter().getView(i, null, entrustList);
            all.append(text(row, R.id.order_entrust_price)).append('|')
                    .append(text(row, R.id.order_entrust_c_status)).append(';');
        }
        assertTrue(all.toString(), all.toString().contains(f2(b - 0.5)));
        // The market orders must appear with 市价 in their rows, next to the resting limit price.
        assertTrue(all.toString(), all.toString().contains("市价"));
    }

    /** The text of the order screen's tab that is shown selected. */
    private static String highlightedTab(OrderActivity screen) {
        // If order_tab_1's text colour equals common_yellow_color, tab 1 is taken as selected; any
        // other colour yields tab 2's text.
        int selected = screen.getResources().getColor(R.color.common_yellow_color);
        android.widget.TextView first = (android.widget.TextView) screen.findViewById(R.id.order_tab_1);
        View tabs = screen.findViewById(R.id.order_tab_layout);
        return text(tabs, first.getCurrentTextColor() == selected ? R.id.order_tab_1 : R.id.order_tab_2);
    }
}
