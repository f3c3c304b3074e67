/*
 * Tests of the take-profit and stop-loss screen opened from a holding row. stopScreen builds a
 * trader who holds 4 CU, optionally places a stop order straight at the exchange, opens
 * TradeStopActivity from the trade tab's single holding row and waits until the screen shows the
 * current price. It leaves the trader, main screen, stop screen and price in fields for the test.
 * The heldPrices rule keeps prices still, so they move only when a test sets them; setting CU to a
 * stop price updates the store's stop order before the next assertion runs.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.jobs.OrderJobsTest.base;
import static com.belrilix.raltafen.jobs.OrderJobsTest.f2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.transaction.wallet.stop.TradeStopActivity;
import com.belrilix.raltafen.ui.fragment.TradeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.Store;

/** Take-profit / stop-loss orders from the 止盈止损 button of a holding row. */
@RunWith(RobolectricTestRunner.class)
public class StopJobsTest {

    private OrdersSetup trader;
    private RaltafenActivity main;
    private TradeStopActivity stop;
    private double cu;

    @Rule
    public final ExternalResource heldPrices = OrdersSetup.heldPrices();

    /** A trader long 4 CU; taps 止盈止损 on the holding row and waits for the screen's prices. */
    private View stopScreen(String stopOrder) throws Exception {
        trader = OrdersSetup.trader(100000);
        // CU starts midway between its daily limits, so prices 1.00 above and below it can be set.
        OrdersSetup.store().setPrice("CU", 0);
        double limitDown = OrdersSetup.store().price("CU");
        OrdersSetup.store().setPrice("CU", Double.MAX_VALUE);
        OrdersSetup.store().setPrice("CU", (limitDown + OrdersSetup.store().price("CU")) / 2);
        // cu is the value the stop screen must show as its current price, checked through f2 in
        // the wait below.
        cu = base("CU");
        // Adapter 011014 buys 4 CU, which gives the trade tab's holdings list the one row that
        // oneHolding waits for.
        trader.adapter("011014&BUYORSAL=B&WAREID=CU&PRICE=0&NUM=4&IPADDRESS=&SUBNO=");
        if (stopOrder != null) trader.adapter(stopOrder);
        RaltafenActivity[] a = new RaltafenActivity[1];
        TradeFragment trade = OrdersSetup.openTradeTab(a);
        main = a[0];
        ListView list = OrdersSetup.oneHolding(trade);
        // The adapter builds a fresh row view here, and its 止盈止损 button opens the stop screen from
        // the holding in position 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.product_stop).performClick();
        stop = AppTestSupport.follow(main, TradeStopActivity.class);
        final View root = stop.getWindow().getDecorView();
        // The screen loads its prices asynchronously, so the test waits until the price field
        // matches cu before reading or filling anything.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return f2(cu).equals(text(root, R.id.stop_price_new));
            }
        });
        return root;
    }

    private static ListView stopList(View root) {
        return (ListView) root.findViewById(R.id.stop_listView);
    }

    @Test
    public void setTakeProfit() throws Exception {
        final View root = stopScreen(null);
        assertEquals("4", text(root, R.id.stop_num_keep));
        ((CheckBox) root.findViewById(R.id.stop_check_win)).setChecked(true);
        ((EditText) root.findViewById(R.id.stop_input_price_win).findViewById(R.id.input_price_edittext))
                .setText(f2(cu + 1.00));
        ((EditText) root.findViewById(R.id.stop_input_num).findViewById(R.id.amount_edit)).setText("2");
        OrdersSetup.click(root, R.id.stop_sure);
        // Tapping confirm opens a confirmation dialog instead of sending at once; it is the latest
        // dialog shown.
        Dialog d = ShadowDialog.getLatestDialog();
        View dv = d.getWindow().getDecorView();
        assertEquals("2手", text(dv, R.id.stop_dialog_num));
        // Only take-profit is checked, so the dialog shows "- -" for the stop-loss price.
        assertEquals("- -", text(dv, R.id.stop_dialog_lose_price));
        OrdersSetup.click(dv, R.id.stop_dialog_sure);
        AppTestSupport.waitFor(OrdersSetup.toastIs("下单成功"));
        Store.StopOrder s = trader.member.stops.get(0);
        assertEquals(cu + 1.00, s.up, 1e-4);
        // A down price of 0 records that no stop-loss was set; state "N" marks an order that is
        // still waiting.
        assertEquals(0, s.down, 0);
        assertEquals(2, s.num);
        assertEquals("N", s.state);
        // The order must appear in the screen's list before the price moves.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stopList(root).getAdapter() != null && stopList(root).getAdapter().getCount() == 1;
            }
        });
        // Reaching the take-profit price fills the stop order at once: its state turns "Y" and 2
        // of the 4 lots are sold, leaving 2.
        OrdersSetup.store().setPrice("CU", cu + 1.00);
        assertEquals("Y", s.state);
        assertEquals(2, trader.member.positions.get("CU").qty);
    }

    @Test
    public void viewAndCancelStopOrder() throws Exception {
        double b = base("CU");
        // Adapter 011016 places a stop-loss only, 1.00 below b for all 4 lots; UPPRICE=0 leaves
        // the take-profit unset.
        final View root = stopScreen("011016&WAREID=CU&UPPRICE=0&DOWNPRICE=" + f2(b - 1.00)
                + "&NUM=4&SUBNO=&IPADDRESS=&VALIDDATE=");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stopList(root).getAdapter() != null && stopList(root).getAdapter().getCount() == 1;
            }
        });
        ListView list = stopList(root);
        View row = list.getAdapter().getView(0, null, list);
        // An unset take-profit price shows as "- -" in the row, the same placeholder the
        // confirmation dialog uses.
        assertEquals("- -", text(row, R.id.stop_item_up_price));
        assertEquals(f2(b - 1.00), text(row, R.id.stop_item_down_price));
        assertEquals("撤单", text(row, R.id.stop_item_cancel));
        // Cancelling also asks for confirmation in a dialog before anything is sent.
        row.findViewById(R.id.stop_item_cancel).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        OrdersSetup.click(d.getWindow().getDecorView(), R.id.cancel_dialog_sure);
        AppTestSupport.waitFor(OrdersSetup.toastIs("撤单成功"));
        // State "C" marks the cancelled order in the store.
        assertEquals("C", trader.member.stops.get(0).state);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView l = stopList(root);
                // After the list reloads, the row's cancel button reads 已撤单 instead of 撤单.
                return "已撤单".equals(text(l.getAdapter().getView(0, null, l), R.id.stop_item_cancel));
            }
        });
        // Cancelling sells nothing, so all 4 lots are still held.
        assertTrue(trader.member.positions.get("CU").qty == 4);
    }
}
