/*
 * Robolectric tests cover the 持仓 (holdings) page of the trade tab, its quick and entrusted close
 * dialogs, the deposit link and the assets screen, all against the stub server's store. holdPage
 * builds the shared state: a trader with 100000 buys 4 CU, then the store raises the CU price by
 * 0.50, so the position shows a profit of 4 × 0.50 = 2.00. The tests read the first list row and
 * the fund summary, then act through the dialogs. They check the results against the store's
 * orders, positions and the member's balance.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.AppTestSupport.type;
import static com.belrilix.raltafen.jobs.OrderJobsTest.base;
import static com.belrilix.raltafen.jobs.OrderJobsTest.f2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.person.PersonAssetsActivity;
import com.belrilix.raltafen.ui.activity.transaction.hold.HoldFragment;
import com.belrilix.raltafen.ui.fragment.TradeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.Store;

/** The 持仓 page of the trade tab, closing positions and the assets screen. */
@RunWith(RobolectricTestRunner.class)
public class HoldJobsTest {

    /**
     * Set by holdPage and read by the tests: the trader, the main activity, its trade fragment,
     * and cu, the CU price read before the buy.
     */
    private OrdersSetup trader;
    private RaltafenActivity main;
    private TradeFragment trade;
    private double cu;

    /**
     * JUnit applies this ExternalResource before and after each test in the class.
     */
    @Rule
    public final ExternalResource heldPrices = OrdersSetup.heldPrices();

    /** A trader long 4 CU bought at the current price, which then rises by 0.50; the 持仓 page. */
    private View holdPage() throws Exception {
        trader = OrdersSetup.trader(100000);
        cu = base("CU");
        // Buys 4 lots of CU; later checks compare the row's hold price with f2(cu), the price read
        // just before.
        trader.adapter("011014&BUYORSAL=B&WAREID=CU&PRICE=0&NUM=4&IPADDRESS=&SUBNO=");
        // Raising the price after the buy gives a floating profit of 4 × 0.50 = 2.00, the "+2.00"
        // checked below.
        OrdersSetup.store().setPrice("CU", cu + 0.50);
        // One-element array used as an out-parameter: openTradeTab returns the fragment and puts
        // the activity in a[0].
        RaltafenActivity[] a = new RaltafenActivity[1];
        trade = OrdersSetup.openTradeTab(a);
        main = a[0];
        OrdersSetup.oneHolding(trade);
        return OrdersSetup.page(trade, HoldFragment.class).getView();
    }

    private static View row(View page) {
        ListView list = (ListView) page.findViewById(R.id.hold_keep_listview);
        // Asks the adapter for row 0 with no view to recycle, so the test gets a fresh row view
        // without laying the list out.
        return list.getAdapter().getView(0, null, list);
    }

    /** Waits until the fund summary has loaded. */
    private static void waitForFunds(final View page) {
        // The fund summary arrives over the network; non-empty available-money text marks it as
        // loaded.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(page, R.id.hold_money_enable).length() > 0;
            }
        });
    }

    @Test
    public void holdingsAndFunds() throws Exception {
        View page = holdPage();
        waitForFunds(page);
        View row = row(page);
        assertEquals("买", text(row, R.id.product_buy_or_sell));
        assertEquals("4", text(row, R.id.product_number));
        assertEquals(f2(cu), text(row, R.id.product_hold_price));
        assertEquals(f2(cu + 0.50), text(row, R.id.product_new_price));
        assertEquals("+2.00", text(page, R.id.hold_keep_profit));
        // The actual text is the failure message; the total cost must contain 4 × cu in two
        // decimals.
        assertTrue(text(page, R.id.hold_cost_total), text(page, R.id.hold_cost_total).contains(f2(cu * 4)));
        Store.Member m = trader.member;
        // Net value is the balance plus the 2.00 profit, within 0.01.
        assertEquals(m.balance + 2.00, Double.parseDouble(text(page, R.id.hold_value_net)), 0.01);

        OrdersSetup.click(page, R.id.hold_keep_enter_money);
        OrdersSetup.transferShown(trade);
    }

    @Test
    public void quickClose() throws Exception {
        View page = holdPage();
        row(page).findViewById(R.id.product_close_fast).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The quick-close dialog offers the whole holding of 4 lots.
        assertEquals("4手", text(d.getWindow().getDecorView(), R.id.close_num));
        OrdersSetup.click(d.getWindow().getDecorView(), R.id.close_sure);
        AppTestSupport.waitFor(OrdersSetup.toastIs("快速平仓成功"));
        assertNull(trader.member.positions.get("CU"));
        // Index 0 is the opening buy, so index 1 is the close: a sell of all 4.
        Store.Order close = OrdersSetup.store().orders(trader.mobile).get(1);
        assertEquals("S", close.side);
        assertEquals(4, close.num);
    }

    /** After 快速平仓成功 the available money shows the freed margin at once, with no pull to refresh. */
    @Test
    public void quickCloseReloadsTheFundSummary() throws Exception {
        final View page = holdPage();
        waitForFunds(page);
        final double before = Double.parseDouble(text(page, R.id.hold_money_enable));
        row(page).findViewById(R.id.product_close_fast).performClick();
        OrdersSetup.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.close_sure);
        AppTestSupport.waitFor(OrdersSetup.toastIs("快速平仓成功"));
        // Reads the server's available money from the 011008 reply. Closing must raise it above
        // the earlier figure. The page must then show it within 0.01 without a manual refresh.
        final double now = trader.adapter("011008").getJSONArray("DATAS").getJSONObject(0).getDouble("ENABLEMONEY");
        assertTrue(now > before);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Math.abs(Double.parseDouble(text(page, R.id.hold_money_enable)) - now) < 0.01;
            }
        });
    }

    @Test
    public void entrustedClose() throws Exception {
        View page = holdPage();
        row(page).findViewById(R.id.product_close_entrust).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        final View dv = d.getWindow().getDecorView();
        // The dialog loads its allowed price range; a "~" in its text shows the range has arrived
        // before the price is typed.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(dv, R.id.return_price_range).contains("~");
            }
        });
        // Sells 3 of the 4 lots at cu + 1.00; the stored order keeps side S, 3 lots, that price
        // and status A.
        type(dv, R.id.input_price_edittext, f2(cu + 1.00));
        type(dv, R.id.amount_edit, "3");
        OrdersSetup.click(dv, R.id.return_sure);
        AppTestSupport.waitFor(OrdersSetup.toastIs("下单成功"));
        Store.Order o = OrdersSetup.store().orders(trader.mobile).get(1);
        assertEquals("S", o.side);
        assertEquals(3, o.num);
        assertEquals(cu + 1.00, o.price, 1e-6);
        assertEquals("A", o.status);
    }

    @Test
    public void myAssets() throws Exception {
        View page = holdPage();
        OrdersSetup.click(page, R.id.hold_jump_assets);
        // The assets screen is started from the main activity, so the test follows it from there.
        final PersonAssetsActivity assets = AppTestSupport.follow(main, PersonAssetsActivity.class);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the deal count reads "1" and the net value has loaded.
                return "1".equals(text(assets.getWindow().getDecorView(), R.id.assets_deal_num))
                        && text(assets.getWindow().getDecorView(), R.id.person_assets_zichangzhi).length() > 0;
            }
        });
        View root = assets.getWindow().getDecorView();
        // As on the holdings page, net value is the balance plus the 2.00 profit; the money-left
        // figure ends in a percent sign.
        assertEquals(trader.member.balance + 2.00,
                Double.parseDouble(text(root, R.id.person_assets_zichangzhi)), 0.01);
        assertTrue(text(root, R.id.person_assets_money_left).endsWith("%"));
    }
}
