/*
 * Exercises the ware detail screen opened from a watchlist row on the market tab: the quote
 * fields, the 14 chart tabs, dragging and pinching the day K chart, refresh, the watchlist toggle,
 * price alerts, the landscape view, the buy button and a pushed quote. setUp seeds the watchlist,
 * and openDetail or openDetailFromMain store the main activity, the detail activity and the intent
 * that started it in fields the helpers and tests share. Shown values are compared with prices in
 * the server store, read through server(). The chart helpers find the visible chart, read the last
 * value it draws, and turn its pixel edges into bar slots so that scrolling and zooming can be
 * measured.
 */
package com.belrilix.raltafen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.home.KDetailsActivity;
import com.belrilix.raltafen.ui.fragment.TradeFragment;
import com.belrilix.raltafen.trade.data.WareNames;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.raltafen.util.PrefsHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.belrilix.raltafen.ui.activity.home.CommonDetailLandScapeAcitvity2;
import com.belrilix.raltafen.ui.activity.person.login.LoginActivity;
import com.belrilix.raltafen.widget.dialog.StockDetailDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;
import java.util.Arrays;
import static org.junit.Assert.assertFalse;
import android.graphics.drawable.ColorDrawable;
import com.belrilix.raltafen.market.alert.PriceAlertManager;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

/** The ware detail screen (KDetailsActivity) opened from a watchlist row. */
@RunWith(RobolectricTestRunner.class)
public class WareDetailJobsTest {

    private ActivityController<RaltafenActivity> mainController;
    private RaltafenActivity main;
    private KDetailsActivity detail;
    /**
     * Taken with peekNextStartedActivity, which leaves the started intent queued for follow().
     * Tests later pass it to receiveResult to hand the detail's result back to the main screen.
     */
    private Intent detailRequest;

    @Before
    public void setUp() {
        // Seeds the watchlist the tests rely on. With CU removed it reads AG, BI, IN, PD, as
        // optionalButtonRemovesAndAddsTheWare shows.
        WatchlistJobsTest.seededWatchlist();
    }

    private static PrefsHelper prefs() {
        return PrefsHelper.getInstance(RaltaFenApplication.getApplication());
    }

    /** Main screen → 行情 → taps the watchlist row of the code → the detail screen. */
    private void openDetail(final String code) {
        mainController = Robolectric.buildActivity(RaltafenActivity.class).setup();
        main = mainController.get();
        openDetailFromMain(code);
    }

    /**
     * Taps the market tab and keeps polling until a row whose optional_lv_item_pz text equals the
     * code can be clicked. Each poll measures and lays out the list at a fixed 1080×1920 so its
     * child rows exist to be searched.
     */
    private void openDetailFromMain(final String code) {
        main.findViewById(R.id.raltafen_button_1).performClick();
        final int[] row = {-1};
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.fg_optional_content_lv);
                if (list == null) return false;
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                for (int i = 0; i < list.getChildCount() - 1; i++) {
                    TextView pz = (TextView) list.getChildAt(i).findViewById(R.id.optional_lv_item_pz);
                    if (pz != null && code.equals(pz.getText().toString())) {
                        // Clicks the matching child, passing its index as both position and id.
                        list.performItemClick(list.getChildAt(i), i, i);
                        return true;
                    }
                }
                return false;
            }
        });
        detailRequest = shadowOf(main).peekNextStartedActivity();
        detail = AppTestSupport.follow(main, KDetailsActivity.class);
    }

    private String text(int id) {
        return AppTestSupport.text(detail, id);
    }

    /**
     * The server store's current price for a code, which every price check in these tests compares
     * against.
     */
    private static double server(String code) {
        return AppTestSupport.SERVER.store().price(code);
    }

    /** The chart of the visible chart view in the container, once its data arrived. */
    private Chart<?> visibleChart() {
        // Polls because chart data arrives after a request. Only a VISIBLE child of the container
        // counts, and only if its first chart has data with at least one value, so charts on
        // hidden tabs are skipped.
        final ViewGroup container = (ViewGroup) detail.findViewById(R.id.kdetail_chart_container);
        final Chart<?>[] found = {null};
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View v = container.getChildAt(i);
                    if (v.getVisibility() == View.VISIBLE) {
                        Chart<?> c = firstChart(v);
                        if (c != null && c.getData() != null && c.getData().getYValCount() > 0) {
                            found[0] = c;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * Depth-first search that returns the first Chart found in v or its descendants, in child
     * order, or null when there is none.
     */
    private static Chart<?> firstChart(View v) {
        if (v instanceof Chart) return (Chart<?>) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Chart<?> c = firstChart(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    /** The last value the chart draws: the close of the last candle, or the last line point. */
    private static float lastValue(Chart<?> chart) {
        ChartData<?> data = chart.getData();
        // For a candle chart the last drawn value is the close of the last entry in its first
        // candle set.
        if (data instanceof CombinedData && ((CombinedData) data).getCandleData() != null) {
            CandleData candles = ((CombinedData) data).getCandleData();
            int n = candles.getDataSetByIndex(0).getEntryCount();
            return ((CandleEntry) candles.getDataSetByIndex(0).getEntryForIndex(n - 1)).getClose();
        }
        Entry last = null;
        // Otherwise it scans the first data set for the entry with the largest x index, and the >=
        // lets the later entry win a tie. The set must hold at least one entry, which visibleChart
        // makes sure of by waiting for getYValCount() > 0.
        for (int i = 0; i < data.getDataSetByIndex(0).getEntryCount(); i++) {
            Entry e = data.getDataSetByIndex(0).getEntryForIndex(i);
            if (last == null || e.getXIndex() >= last.getXIndex()) last = e;
        }
        return last.getVal();
    }

    private static String day(java.time.LocalDateTime t) {
        return t.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd"));
    }

    /**
     * Hours 6 up to 8:59 give 已闭市 and any other hour gives 交易中; for example 07:30 counts as closed
     * and 09:00 as trading.
     */
    private static String state(java.time.LocalDateTime t) {
        return t.getHour() >= 6 && t.getHour() < 9 ? "已闭市" : "交易中";
    }

    @Test
    public void detailShowsTheQuoteAndEveryChartTabFromServerPrices() {
        // PD: no test moves its price by a jump, which the minute groups would show late
        java.time.LocalDateTime before = stubserver.Store.now();
        // The clock is read before and after the screen opens, so the date and state checks accept
        // either value if a day or session boundary passes while it loads.
        openDetail("PD");

        assertEquals("[南]钯", text(R.id.kdetail_category_name));
        // Accepts any shown price within 1% of the server price.
        assertEquals(server("PD"), Double.parseDouble(text(R.id.kdetail_now_tv)), server("PD") * 0.01);
        assertTrue(Double.parseDouble(text(R.id.kdetail_height_num)) >= Double.parseDouble(text(R.id.kdetail_low_num)));
        // the quote's date and state as the server's session clock had them while the screen opened
        java.time.LocalDateTime after = stubserver.Store.now();
        assertTrue(Arrays.asList(day(before), day(after)).contains(text(R.id.kdetail_date)));
        assertTrue(Arrays.asList(state(before), state(after)).contains(text(R.id.kdetail_trading)));

        TabLayout tabs = (TabLayout) detail.findViewById(R.id.common_detail_tab);
        // Each of the 14 tabs is selected in turn, and the last value of its chart is compared
        // with the server price.
        assertEquals(14, tabs.getTabCount());
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            tabs.getTabAt(tab).select();
            Chart<?> chart = visibleChart();
            assertNotNull("tab " + tab, chart);
            // tabs 6-9 group minutes and leave out the group still open, so they may lag a little
            double tolerance = tab >= 6 && tab <= 9 ? 0.05 : 0.02;
            assertEquals("tab " + tab, server("PD"), lastValue(chart), server("PD") * tolerance);
        }
    }

    /** The x range (in bar slots) between the chart's content edges, from where it draws the first and last slot. */
    private static float[] xRange(BarLineChartBase<?> chart) {
        // Index of the final slot; 100 x values give 99.
        float last = chart.getData().getXValCount() - 1;
        float[] pts = {0f, 0f, last, 0f};
        chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pts);
        // Pixel width of one slot, taken from where the left-axis transformer places slot 0 and
        // the final slot.
        float slot = (pts[2] - pts[0]) / last;
        // Gives the content edges as slot positions counted from slot 0. For example, with slot 0
        // at −500 px and slot 99 at 1000 px a slot is about 15.15 px wide, and a content left of
        // 50 px reads as slot 36.3. A start above 1 means older bars are scrolled out to the left.
        return new float[]{(chart.getViewPortHandler().contentLeft() - pts[0]) / slot,
                (chart.getViewPortHandler().contentRight() - pts[0]) / slot};
    }

    /** One touch on the chart: the first finger's x per step, and a second finger's where given. */
    private static void touch(View chart, float y, float[] first, float[] second) {
        // All events of one gesture share a single down time, and each step is 10 ms after the one
        // before.
        long down = android.os.SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        for (int i = 0; i < first.length; i++) {
            // The second finger takes part only in the middle steps, and only when second is
            // given. The first and last steps use one pointer, so second's values at those steps
            // are never read.
            int n = second == null || i == 0 || i == first.length - 1 ? 1 : 2;
            // The first step is DOWN and the last is UP. With two fingers, step 1 is POINTER_DOWN
            // for pointer index 1, shifted into the action's index bits, and every other step is
            // MOVE. A four-step pinch therefore runs DOWN, POINTER_DOWN, MOVE, UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == first.length - 1 ? MotionEvent.ACTION_UP
                    : n == 2 && i == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = first[i];
            coords[0].y = coords[1].y = y;
            if (n == 2) coords[1].x = second[i];
            // The pointer count n decides how many of the two props and coords entries the event
            // uses.
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            chart.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void dayKDragShowsOlderBarsAndPinchZoomsBothCharts() {
        openDetail("PD");
        ((TabLayout) detail.findViewById(R.id.common_detail_tab)).getTabAt(2).select();
        // The day K tab's chart sits in a view that holds both the K line chart and the volume
        // chart, and both are found there by id.
        View view = (View) visibleChart().getParent();
        BarLineChartBase<?> kLine = (BarLineChartBase<?>) view.findViewById(R.id.macd_klinechat);
        BarLineChartBase<?> volume = (BarLineChartBase<?>) view.findViewById(R.id.macd_chart);
        // the chart opens on the newest bars once laid out
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return xRange(kLine)[0] > 1f;
            }
        });
        float[] before = xRange(kLine);
        float width = kLine.getViewPortHandler().contentWidth();
        float y = kLine.getViewPortHandler().contentTop() + 20f;

        // The finger moves from 100 to 100 plus half the content width, dragging right by about
        // half a screen. The left edge must then fall by more than one slot toward older bars.
        touch(kLine, y, new float[]{100f, 120f, 100f + width / 2, 100f + width / 2}, null);
        float[] dragged = xRange(kLine);
        assertTrue(dragged[0] < before[0] - 1f);
        // The volume chart must show the same slot range within 0.01, so both charts move
        // together.
        assertEquals(dragged[0], xRange(volume)[0], 0.01f);
        assertEquals(dragged[1], xRange(volume)[1], 0.01f);

        float left = kLine.getViewPortHandler().contentLeft();
        // The first finger goes from left+100 to left+80 while the second goes from left+300 to
        // left+150, so the gap shrinks from 200 to 70 px, a pinch inward. The 0f at both ends of
        // the second array is ignored by touch.
        touch(kLine, y, new float[]{left + 100f, left + 100f, left + 80f, left + 80f},
                new float[]{0f, left + 300f, left + 150f, 0f});
        float[] zoomed = xRange(kLine);
        // it opens zoomed in as far as it goes, so fingers moving together show more bars
        assertTrue(zoomed[1] - zoomed[0] > dragged[1] - dragged[0] + 1f);
        assertEquals(zoomed[0], xRange(volume)[0], 0.01f);
        assertEquals(zoomed[1], xRange(volume)[1], 0.01f);
    }

    /** The dialog the detail screen shows last. */
    private StockDetailDialog remindDialog() {
        // The cast expects the latest dialog to be the detail's remind dialog.
        return (StockDetailDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void refreshIconReloadsTheChartWithTheNewPrice() {
        openDetail("CU");
        visibleChart();
        // A rise of 3% rounded to a whole number. setPrice may clamp it to the day's limit, so the
        // price actually stored is read back into price.
        final double moved = Math.round(server("CU") * 1.03);
        AppTestSupport.SERVER.store().setPrice("CU", moved);
        final double price = server("CU");

        View refresh = detail.findViewById(R.id.kdetail_refresh_img);
        refresh.performClick();
        // The icon is not clickable while reloading and becomes clickable again once the chart
        // shows the new price within 0.3%.
        assertFalse(refresh.isClickable());
        // Advances the main looper by 4 seconds so the delayed reload work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Math.abs(lastValue(visibleChart()) - price) < price * 0.003;
            }
        });
        assertTrue(refresh.isClickable());
    }

    @Test
    public void refreshIconShowsTheMinuteListOnceNotTwice() {
        openDetail("CU");
        // The data object before the refresh; a reference comparison shows when a new data set has
        // been installed.
        final ChartData<?> before = visibleChart().getData();
        int points = before.getDataSetByIndex(0).getEntryCount();

        detail.findViewById(R.id.kdetail_refresh_img).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleChart().getData() != before;
            }
        });

        // the same session's minutes, at most one newer minute, not the old list again
        int now = visibleChart().getData().getDataSetByIndex(0).getEntryCount();
        assertTrue(points + " then " + now, now >= points && now <= points + 1);
    }

    @Test
    public void optionalButtonRemovesAndAddsTheWare() {
        openDetail("CU");

        detail.findViewById(R.id.kdetail_optional_container).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The first tap removes CU from the stored "frist_market" list, and the second tap adds it
        // back at the end.
        assertEquals(Arrays.asList("AG", "BI", "IN", "PD"), prefs().getStringList("frist_market"));

        detail.findViewById(R.id.kdetail_optional_container).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("AG", "BI", "IN", "PD", "CU"), prefs().getStringList("frist_market"));
    }

    @Test
    public void priceAlertIsSavedAndNotifiesWhenThePriceCrossesIt() {
        openDetail("AG");
        detail.findViewById(R.id.kdetail_remind_container).performClick();
        final StockDetailDialog dialog = remindDialog();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) dialog.findViewById(R.id.dialog_kdetail_category)).getText().toString().equals("[南]白银");
            }
        });
        double price = server("AG");
        // the highest price the day's limit allows from here (setPrice clamps to it)
        AppTestSupport.SERVER.store().setPrice("AG", price * 1.03);
        double top = server("AG");
        AppTestSupport.SERVER.store().setPrice("AG", price);
        // The alert's upper bound is the rounded midpoint between the current price and the
        // highest allowed one; price 5000 and top 5150 give 5075.
        String upper = String.valueOf(Math.round((price + top) / 2));
        ((EditText) dialog.findViewById(R.id.dialog_kdetail_rise_et)).setText(upper);
        dialog.findViewById(R.id.dialog_kdetail_confirm).performClick();

        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        List<String> rule = prefs().getMarketList("market_notification").get(0);
        // A stored rule begins with the code, the upper bound, −10000 for the lower bound that was
        // left empty, and a flag that goes from "true" to "false" once the alert has fired.
        assertEquals(Arrays.asList("AG", upper, "-10000", "true"), rule.subList(0, 4));

        // Moving to top crosses the upper bound, and exactly one notification is expected.
        AppTestSupport.SERVER.store().setPrice("AG", top);
        final ShadowNotificationManager notifications = shadowOf((NotificationManager)
                detail.getSystemService(Context.NOTIFICATION_SERVICE));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications.size() == 1;
            }
        });
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("价格提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text shows the bound parsed as a double, so "5075" appears as 5075.0.
        assertEquals("价格已经到达" + Double.parseDouble(upper) + " , 请及时关注!",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification reopens the detail screen for AG.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(KDetailsActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("AG", opens.getStringExtra("category"));
        assertEquals("false", prefs().getMarketList("market_notification").get(0).get(3));
    }

    @Test
    public void priceAlertWithoutBoundsSavesNothing() {
        openDetail("AG");
        detail.findViewById(R.id.kdetail_remind_container).performClick();
        StockDetailDialog dialog = remindDialog();

        // Confirming with both bound fields empty closes the dialog and stores no rule.
        dialog.findViewById(R.id.dialog_kdetail_confirm).performClick();

        assertFalse(dialog.isShowing());
        // no rule stored: the list holds only its empty default row
        assertEquals("", prefs().getMarketList("market_notification").get(0).get(0));
    }

    @Test
    public void landscapeIconOpensTheFullScreenChart() {
        openDetail("PD");

        detail.findViewById(R.id.kdetail_landscape_img).performClick();
        CommonDetailLandScapeAcitvity2 landscape = AppTestSupport.follow(detail, CommonDetailLandScapeAcitvity2.class);

        assertEquals("[南]钯", AppTestSupport.text(landscape, R.id.common_detail_landscape_name));
        assertEquals("PD", AppTestSupport.text(landscape, R.id.common_detail_landscape_unit));
        final ViewGroup container = (ViewGroup) landscape.findViewById(R.id.common_detail_chart_container);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Chart<?> c = firstChart(container);
                // Waits until the landscape chart has data whose last value is within 2% of the
                // server price.
                return c.getData() != null && Math.abs(lastValue(c) - server("PD")) < server("PD") * 0.02;
            }
        });
        landscape.findViewById(R.id.common_detail_landscape_vertical).performClick();
        // The vertical button finishes the landscape screen.
        assertTrue(landscape.isFinishing());
    }

    @Test
    public void buyButtonAsksTheMainScreenForTheTradeTab() {
        openDetail("IN");

        detail.findViewById(R.id.kdetail_bottom_buy_btn).performClick();

        // The buy tap broadcasts TRADE_TAB carrying tab 1 and the ware, sets result code 1 and
        // finishes the detail.
        Intent broadcast = shadowOf(RaltaFenApplication.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.belrilix.raltafen.TRADE_TAB", broadcast.getAction());
        assertEquals(1, broadcast.getIntExtra("tab", 0));
        assertEquals("IN", broadcast.getStringExtra("ware"));
        assertEquals(1, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
        // back on the main screen the result picks the trade tab, which asks a guest to log in
        shadowOf(main).receiveResult(detailRequest, 1, shadowOf(detail).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void traderBuysFromDetailOnTheTradeTabWithTheWareSelected() throws Exception {
        // Logs in a trader through OrdersSetup, which opens the main screen on the trade tab and
        // returns that activity through the array.
        OrdersSetup.trader(100000);
        RaltafenActivity[] opened = new RaltafenActivity[1];
        TradeFragment trade = OrdersSetup.openTradeTab(opened);
        main = opened[0];
        openDetailFromMain("IN");
        // Waits until a quote is shown so the detail has finished loading before buy is tapped.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.kdetail_now_tv).length() > 0;
            }
        });

        detail.findViewById(R.id.kdetail_bottom_buy_btn).performClick();
        // Robolectric does not deliver results by itself, so the detail's result code and intent
        // are handed to the main screen here.
        shadowOf(main).receiveResult(detailRequest, shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        AppTestSupport.settle(200);

        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.raltafen_button_2)).isChecked());
        assertFalse(trade.isHidden());
        // The result picks the trade tab and its first sub-tab, and puts the ware's display name
        // in the selected-metal field.
        assertTrue(((android.widget.RadioButton) trade.getView().findViewById(R.id.radio_button_1)).isChecked());
        assertEquals(WareNames.getWareDisplayName("IN"),
                ((TextView) trade.getView().findViewById(R.id.deal_metal_selected)).getText().toString());
    }

    @Test
    public void quoteOutsideTradingHoursShowsClosedAndAFallShowsGreen() {
        openDetail("CU");
        List<String> row = null;
        // Copies the CU row from the latest pushed data; column 5 holds the code.
        for (List<String> r : PriceAlertManager.getInstance().getLatestData()) {
            if ("CU".equals(r.get(5))) row = new ArrayList<String>(r);
        }
        // Columns 8 and 9 get a fall and its percent, and column 39 gets the time 07:30:15, which
        // falls in the closed hours.
        row.set(8, "-12.5");
        row.set(9, "-0.26");
        row.set(39, "073015");
        List<List<String>> push = new ArrayList<List<String>>();
        push.add(row);

        // Passes the edited row straight to the detail's push callback.
        detail.success(push);

        assertEquals("已闭市", text(R.id.kdetail_trading));
        assertEquals("07:30:15", text(R.id.kdetail_time));
        assertEquals("-12.5", text(R.id.kdetail_change_tv));
        assertEquals("-0.26%", text(R.id.kdetail_changepre_tv));
        // A negative change turns the market container green.
        assertEquals(detail.getResources().getColor(R.color.green),
                ((ColorDrawable) detail.findViewById(R.id.kdetail_market_container).getBackground()).getColor());
    }
}
