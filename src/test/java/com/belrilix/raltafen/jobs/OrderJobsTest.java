/*
 * Drives the app's buy/sell page under Robolectric against a stub exchange reached through
 * OrdersSetup, then checks both the screen and the Store's orders, positions and condition orders.
 * Each test first calls buySellPage, which funds a new trader, pins the ware's price to whole
 * cents through base, opens the trade tab's first page and waits until the quote shows that price.
 * The pinned price is kept in the base field so that later prices can be written as offsets from
 * it. Orders go through the page's buttons and confirm dialogs, and fills are forced by moving the
 * store price with setPrice.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.home.KDetailsActivity;
import com.belrilix.raltafen.ui.activity.transaction.bigleg.BuySellFragmentNew;
import com.belrilix.raltafen.ui.fragment.TradeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Store;

/**
 * The buy/sell page of the trade tab: quote, market, limit and condition orders and
 * the funds check.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Set by buySellPage; every test calls it before using these.
     */
    private OrdersSetup trader;
    private RaltafenActivity main;
    private TradeFragment trade;

    /**
     * Being a JUnit rule, the ExternalResource from OrdersSetup.heldPrices runs its before and
     * after steps around every test in this class.
     */
    @Rule
    public final ExternalResource heldPrices = OrdersSetup.heldPrices();

    /** Logs a new trader in, opens the trade tab and its 买卖 page on the ware, waiting for the quote. */
    private double base;

    /**
     * Locale.US fixes the decimal point, so the result compares with the page's price text
     * whatever the JVM's default locale is; 51.2 becomes "51.20".
     */
    static String f2(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    /** The current price of a ware, rounded to cents and set again so that it is exact. */
    static double base(String ware) {
        // Rounding to cents, for example 51.236 × 100 = 5123.6, rounds to 5124 and gives 51.24;
        // writing it back to the store keeps the screen, f2 and offsets such as base - 0.02 in
        // agreement.
        double p = Math.round(OrdersSetup.store().price(ware) * 100) / 100.0;
        OrdersSetup.store().setPrice(ware, p);
        return p;
    }

    private View buySellPage(double funds, String ware) throws Exception {
        trader = OrdersSetup.trader(funds);
        // The chained assignment also caches the pinned price in the base field, which later tests
        // use for their offsets.
        double price = base = base(ware);
        // A one-element array acts as an out parameter: openTradeTab returns the fragment and
        // fills a[0] with its hosting activity.
        RaltafenActivity[] a = new RaltafenActivity[1];
        trade = OrdersSetup.openTradeTab(a);
        main = a[0];
        OrdersSetup.click(trade.getView(), R.id.radio_button_1);
        OrdersSetup.pageShown(main);
        BuySellFragmentNew page = OrdersSetup.page(trade, BuySellFragmentNew.class);
        assertNotNull(page);
        // Switching the ware and then polling until deal_price_current equals the pinned price
        // means every test starts with this ware's quote on screen.
        page.onWareSelect(ware);
        final View v = page.getView();
        final String shown = f2(price);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.equals(text(v, R.id.deal_price_current));
            }
        });
        return v;
    }

    /**
     * Clicks a radio inside tab_radio_group; the tests here use tab_radio_button_2 for limit
     * orders and tab_radio_button_3 for condition orders.
     */
    private static void mode(View page, int radio) {
        page.findViewById(R.id.tab_radio_group).findViewById(radio).performClick();
    }

    /**
     * Sets the quantity straight into amount_edit inside deal_input_num, without using the number
     * buttons.
     */
    private static void enterNum(View page, String num) {
        ((EditText) page.findViewById(R.id.deal_input_num).findViewById(R.id.amount_edit)).setText(num);
    }

    /**
     * Passes only if the latest dialog exists, is not the same object as before and is showing;
     * passing null accepts any showing dialog. The failure message carries the latest toast, so a
     * refusal shown as a toast appears in the report.
     */
    static Dialog dialogAfter(Dialog before) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog; toast: " + AppTestSupport.toast(), d != null && d != before && d.isShowing());
        return d;
    }

    /**
     * Joins a depth row's price and amount with a space, for example "51.32 2"; an empty level
     * reads "0.00 0".
     */
    static String depth(View page, int row) {
        View v = page.findViewById(row);
        return text(v, R.id.price_item_number) + " " + text(v, R.id.price_item_amount);
    }

    static ListView orderList(View page) {
        return (ListView) page.findViewById(R.id.deal_order).findViewById(R.id.deal_order_list);
    }

    @Test
    public void chooseWareAndWatchQuote() throws Exception {
        // Opens on AG so that choosing CU from the dialog is a real switch; the first request
        // seeds the 2-lot holding that is later shown as 2手 and 买.
        final View page = buySellPage(100000, "AG");
        trader.adapter("011014&BUYORSAL=B&WAREID=CU&PRICE=0&NUM=2&IPADDRESS=&SUBNO=");
        // The three 1-lot sells at cu + 0.05, cu + 0.02 and cu + 0.02 build the sell side of the
        // book above the quote.
        final double cu = base("CU") + 0.10;
        for (double sell : new double[]{cu + 0.05, cu + 0.02, cu + 0.02}) {
            trader.adapter("011013&BUYORSAL=S&WAREID=CU&NUM=1&PRICE=" + f2(sell));
        }

        OrdersSetup.click(page, R.id.deal_selections_dialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.purchase_selection_list);
        // The dialog lists one row per entry of wareDisplayNames; row 3 is expected to be CU, as
        // the deal_metal_selected assertion below checks.
        assertEquals(com.belrilix.raltafen.trade.data.WareNames.wareDisplayNames.length, list.getAdapter().getCount());
        shadowOf(list).performItemClick(3);
        // Moving the price only after the switch lets the wait prove that the page follows CU's
        // live price and shows the holding layout.
        OrdersSetup.store().setPrice("CU", cu);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return f2(cu).equals(text(page, R.id.deal_price_current))
                        && page.findViewById(R.id.hold_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("[南]铜CU", text(page, R.id.deal_metal_selected));
        assertEquals("2手", text(page, R.id.item_number));
        assertEquals("买", text(page, R.id.item_flag));
        assertTrue(text(page, R.id.max_num_buy).startsWith("最大可买"));
        // The two 1-lot sells at cu + 0.02 merge into one level of 2, cu + 0.05 takes the second
        // level, and the third level stays empty.
        assertEquals(f2(cu + 0.02) + " 2", depth(page, R.id.deal_sale_1));
        assertEquals("0.00 0", depth(page, R.id.deal_sale_3));

        View chart = page.findViewById(R.id.single_line_chart);
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point make a tap, which must start
        // KDetailsActivity for result with category CU and request code 6.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowActivity.IntentForResult k = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(KDetailsActivity.class.getName(), k.intent.getComponent().getClassName());
        assertEquals("CU", k.intent.getStringExtra("category"));
        assertEquals(6, k.requestCode);
    }

    @Test
    public void marketBuy() throws Exception {
        View page = buySellPage(9000, "CU");
        // num_button_1 lets the page pick the quantity from the 9000 funds; the test reads it back
        // rather than assuming a value.
        OrdersSetup.click(page.findViewById(R.id.deal_input_num), R.id.num_button_1);
        String num = ((EditText) page.findViewById(R.id.amount_edit)).getText().toString();
        assertTrue(Integer.parseInt(num) > 0);
        OrdersSetup.click(page, R.id.button_buy);
        Dialog d = dialogAfter(null);
        assertEquals(num + "手", text(d.getWindow().getDecorView(), R.id.buy_market_num));
        OrdersSetup.click(d.getWindow().getDecorView(), R.id.buy_market_sure);
        AppTestSupport.waitFor(OrdersSetup.toastIs("委托成功"));
        // One order with status "C" and price 0, plus a position of the same size, show that the
        // market order filled at once.
        List<Store.Order> orders = OrdersSetup.store().orders(trader.mobile);
        assertEquals(1, orders.size());
        assertEquals("C", orders.get(0).status);
        assertEquals(0, orders.get(0).price, 0);
        assertEquals(Long.parseLong(num), trader.member.positions.get("CU").qty);
    }

    @Test
    public void limitBuyWaitsForItsPrice() throws Exception {
        final View page = buySellPage(100000, "CU");
        mode(page, R.id.tab_radio_button_2);
        // the field follows the live price unless that equals the settle price; a user types it then
        type(page, R.id.input_price_edittext, f2(base));
        // Each reduce tap lowers the price by one cent, so two taps take, for example, 51.30 to
        // 51.28.
        OrdersSetup.click(page, R.id.input_price_reduce);
        OrdersSetup.click(page, R.id.input_price_reduce);
        assertEquals(f2(base - 0.02), ((EditText) page.findViewById(R.id.input_price_edittext)).getText().toString());
        enterNum(page, "3");
        OrdersSetup.click(page, R.id.button_buy);
        Dialog d = dialogAfter(null);
        OrdersSetup.click(d.getWindow().getDecorView(), R.id.buy_limit_sure);
        AppTestSupport.waitFor(OrdersSetup.toastIs("委托成功"));
        Store.Order o = OrdersSetup.store().orders(trader.mobile).get(0);
        // Status "A" at base - 0.02: the buy is below the market, so it rests unfilled.
        assertEquals("A", o.status);
        assertEquals(base - 0.02, o.price, 1e-6);
        final ListView list = orderList(page);
        // Waits for the single row in the order list and for the trader's own 3 lots at the top
        // buy level.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1
                        && (f2(base - 0.02) + " 3").equals(depth(page, R.id.deal_buy_1));
            }
        });
        // Lowering the price to the limit fills the order synchronously: status and position are
        // asserted right after setPrice, with no wait.
        OrdersSetup.store().setPrice("CU", base - 0.02);
        assertEquals("C", OrdersSetup.store().orders(trader.mobile).get(0).status);
        assertEquals(3, trader.member.positions.get("CU").qty);
    }

    @Test
    public void conditionOrderFiresAtItsTrigger() throws Exception {
        View page = buySellPage(100000, "CU");
        mode(page, R.id.tab_radio_button_3);
        // A sell at base + 0.05 that is triggered at base + 0.10.
        type(page, R.id.input_price_edittext, f2(base + 0.05));
        type(page, R.id.deal_condition_price, f2(base + 0.10));
        enterNum(page, "2");
        OrdersSetup.click(page, R.id.button_sell);
        Dialog d = dialogAfter(null);
        OrdersSetup.click(d.getWindow().getDecorView(), R.id.buy_condition_sure);
        AppTestSupport.waitFor(OrdersSetup.toastIs("委托成功"));
        Store.CondOrder c = trader.member.conditions.get(0);
        assertEquals("S", c.side);
        // The page stores a sell press with condition "A", and the order waits in state "N".
        assertEquals("A", c.condition);
        assertEquals(base + 0.10, c.touch, 1e-6);
        assertEquals("N", c.state);
        final ListView list = orderList(page);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // Reaching the trigger turns the state to "Y" and places a sell order in the store, with
        // no wait needed.
        OrdersSetup.store().setPrice("CU", base + 0.10);
        assertEquals("Y", c.state);
        assertEquals("S", OrdersSetup.store().orders(trader.mobile).get(0).side);
    }

    @Test
    public void quantityAboveMaximumOffersTransfer() throws Exception {
        // 99999 lots cannot be paid for with 1000; confirming the dialog that follows leads to the
        // transfer screen, and no order reaches the store.
        View page = buySellPage(1000, "CU");
        enterNum(page, "99999");
        OrdersSetup.click(page, R.id.button_buy);
        Dialog d = dialogAfter(null);
        OrdersSetup.click(d.getWindow().getDecorView(), R.id.cancel_dialog_sure);
        OrdersSetup.transferShown(trade);
        assertTrue(OrdersSetup.store().orders(trader.mobile).isEmpty());
    }
}
