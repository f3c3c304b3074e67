/*
 * Checks the refusals that order, holding and stop-order flows depend on, both on screen and from
 * the stub exchange. The first test walks one buy/sell page through a sequence of bad inputs,
 * asserting the toast or dialog each one causes and that nothing reaches the Store. The second
 * opens TradeStopActivity for a 4-lot holding and presses confirm with no trigger. The third calls
 * the adapter with raw request strings and reads the MSG, STATE and DATAS fields of the JSON
 * replies, together with the member's balance and positions.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.jobs.OrderJobsTest.base;
import static com.belrilix.raltafen.jobs.OrderJobsTest.f2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.transaction.bigleg.BuySellFragmentNew;
import com.belrilix.raltafen.ui.activity.transaction.wallet.stop.TradeStopActivity;
import com.belrilix.raltafen.ui.fragment.TradeFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Rules, branches and error paths the order, holding and stop-order jobs rest on: the checks the
 * buy/sell and stop screens make before sending, and the exchange's checks of funds, limits,
 * holdings, state and the trade token.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /**
     * Assigned by the tests that open these screens.
     */
    private RaltafenActivity main;
    private TradeStopActivity stop;

    @Rule
    public final ExternalResource heldPrices = OrdersSetup.heldPrices();

    private static void set(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    private static void mode(View page, int radio) {
        page.findViewById(R.id.tab_radio_group).findViewById(radio).performClick();
    }

    @Test
    public void buySellPageChecksQuantityPricesAndShowsRefusals() throws Exception {
        OrdersSetup t = OrdersSetup.trader(100000);
        final double b = base("CU");
        RaltafenActivity[] a = new RaltafenActivity[1];
        TradeFragment trade = OrdersSetup.openTradeTab(a);
        main = a[0];
        OrdersSetup.click(trade.getView(), R.id.radio_button_1);
        BuySellFragmentNew fragment = OrdersSetup.page(trade, BuySellFragmentNew.class);
        fragment.onWareSelect("CU");
        final View page = fragment.getView();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return f2(b).equals(text(page, R.id.deal_price_current));
            }
        });
        // Capturing the latest dialog first lets assertSame prove that an empty quantity produced
        // only a toast, not a dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        View num = page.findViewById(R.id.deal_input_num);

        // an empty quantity
        set(num, R.id.amount_edit, "");
        OrdersSetup.click(page, R.id.button_buy);
        assertEquals("数量不能为0", AppTestSupport.toast());
        assertSame(before, ShadowDialog.getLatestDialog());

        // limit order with no price
        mode(page, R.id.tab_radio_button_2);
        set(num, R.id.amount_edit, "1");
        set(page, R.id.input_price_edittext, "");
        // The page refuses with a toast before any confirm dialog appears.
        OrdersSetup.click(page, R.id.button_buy);
        assertEquals("请输入价格", AppTestSupport.toast());

        // condition order: no trigger price, then one above the limit-up price
        mode(page, R.id.tab_radio_button_3);
        set(page, R.id.input_price_edittext, f2(b));
        set(page, R.id.deal_condition_price, "");
        OrdersSetup.click(page, R.id.button_buy);
        assertEquals("请您输入条件价格", AppTestSupport.toast());
        set(page, R.id.deal_condition_price, f2(b * 2));
        OrdersSetup.click(page, R.id.button_buy);
        Dialog range = ShadowDialog.getLatestDialog();
        assertTrue(text(range.getWindow().getDecorView(), R.id.cancel_dialog_text).contains("跌停价与涨停价之间"));
        // Dismissing the dialog leaves the next confirm dialog as the latest one; the empty
        // conditions list shows that nothing was sent.
        range.dismiss();
        assertTrue(t.member.conditions.isEmpty());

        // a limit price beyond the daily limit is refused by the exchange, and its reason shown
        mode(page, R.id.tab_radio_button_2);
        set(page, R.id.input_price_edittext, f2(b * 1.5));
        // One and a half times the price passes the page's checks and reaches the confirm dialog,
        // so the refusal seen here comes from the exchange.
        OrdersSetup.click(page, R.id.button_buy);
        Dialog confirm = ShadowDialog.getLatestDialog();
        OrdersSetup.click(confirm.getWindow().getDecorView(), R.id.buy_limit_sure);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String s = AppTestSupport.toast();
                return s != null && s.startsWith("委托价格超出涨跌停范围");
            }
        });
        // The refusal leaves no order in the store.
        assertTrue(OrdersSetup.store().orders(t.mobile).isEmpty());
    }

    @Test
    public void stopScreenNeedsATriggerPrice() throws Exception {
        OrdersSetup t = OrdersSetup.trader(100000);
        base("CU");
        // Gives the trader a 4-lot holding; the intent extras describe it as ware CU, side B, 4
        // lots at the holding's average price.
        t.adapter("011014&BUYORSAL=B&WAREID=CU&PRICE=0&NUM=4&IPADDRESS=&SUBNO=");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeStopActivity.class)
                .putExtra("ware", "CU").putExtra("buyOrSal", "B").putExtra("numKeep", 4)
                .putExtra("priceKeep", t.member.positions.get("CU").avg);
        stop = AppTestSupport.open(TradeStopActivity.class, intent);
        View root = stop.getWindow().getDecorView();
        // Confirming with no trigger ticked only shows a toast, and no stop is stored.
        OrdersSetup.click(root, R.id.stop_sure);
        assertEquals("请勾选触发价", AppTestSupport.toast());
        assertTrue(t.member.stops.isEmpty());
    }

    @Test
    public void exchangeChecksFundsLimitsHoldingsStatesAndToken() throws Exception {
        OrdersSetup t = OrdersSetup.trader(1000);
        double b = base("CU");
        // funds: 1000 at 10% margin buys about 200 lots of CU near 50, not 1000
        JSONObject r = t.adapter("011014&BUYORSAL=B&WAREID=CU&PRICE=0&NUM=1000&IPADDRESS=&SUBNO=");
        assertEquals("您的可用资金不足", r.getString("MSG"));
        // The quote's MAXBQTY must lie between 0 and 1000, which agrees with the funds refusal
        // above.
        JSONObject q = t.adapter("011010&WAREID=CU").getJSONArray("DATAS").getJSONObject(0);
        long maxBuy = Long.parseLong(q.getString("MAXBQTY"));
        assertTrue(maxBuy > 0 && maxBuy < 1000);

        // a pending limit order freezes margin, a cancel releases it; a second cancel is refused
        double free = fund(t, "ENABLEMONEY");
        r = t.adapter("011013&BUYORSAL=B&WAREID=CU&PRICE=" + f2(b - 0.5) + "&NUM=10&IPADDRESS=");
        String serial = r.getJSONArray("DATAS").getJSONObject(0).getString("SERIALNO");
        assertTrue(fund(t, "ENABLEMONEY") < free);
        // A STATE of "0" marks a cancel that succeeded; the freed funds return to within 0.01 of
        // their earlier value.
        assertEquals("0", t.adapter("011015&SERIALNO=" + serial + "&WAREID=CU&IPADDRESS=").getString("STATE"));
        assertEquals(free, fund(t, "ENABLEMONEY"), 0.01);
        // Cancelling the same serial again must return any STATE other than "0".
        assertFalse("0".equals(t.adapter("011015&SERIALNO=" + serial + "&WAREID=CU&IPADDRESS=").getString("STATE")));

        // a position closed at a higher price books the profit less fees into the balance
        double balance = t.member.balance;
        t.adapter("011014&BUYORSAL=B&WAREID=CU&PRICE=0&NUM=2&IPADDRESS=&SUBNO=");
        // Two lots bought, a price 1.00 higher, then two sold: the bounds expect at most 2 × 1.00
        // = 2.00 less fees, and more than 1.5.
        OrdersSetup.store().setPrice("CU", b + 1.00);
        t.adapter("011014&BUYORSAL=S&WAREID=CU&PRICE=0&NUM=2&IPADDRESS=&SUBNO=");
        // A fully closed position is removed from the map, not kept with a quantity of zero.
        assertNull(t.member.positions.get("CU"));
        assertTrue(t.member.balance > balance + 1.5 && t.member.balance < balance + 2.0);

        // stop orders need a holding of that size; condition orders a trigger within the limits
        r = t.adapter("011016&WAREID=CU&UPPRICE=" + f2(b + 2) + "&DOWNPRICE=0&NUM=1&SUBNO=&IPADDRESS=&VALIDDATE=");
        assertEquals("没有该商品的持仓", r.getString("MSG"));
        r = t.adapter("011018&BUYORSAL=B&WAREID=CU&PRICE=" + f2(b) + "&NUM=1&TOUCHPRICE=" + f2(b * 2)
                + "&CONDITION=A&IPADDRESS=&VALIDDATE=");
        assertTrue(r.getString("MSG").startsWith("价格超出涨跌停范围"));

        // a stale trade token is refused on every adapter call
        JSONObject stale = AppTestSupport.call("/MIS-Adapter/openJqAdapter.action?ADAPTER=011007&TOKEN=old&TRADERID="
                + t.member.traderId, null);
        assertEquals("交易登录已失效,请重新登录", stale.getString("MSG"));
    }

    /**
     * Reads one numeric field from the first row of the funds reply.
     */
    private static double fund(OrdersSetup t, String key) throws Exception {
        return t.adapter("011008").getJSONArray("DATAS").getJSONObject(0).getDouble(key);
    }
}
