/*
 * Robolectric tests that drive the watchlist tab of the main activity and check both what its rows
 * show and the order saved under the "frist_market" string list in PrefsHelper. Each test first
 * waits in setUp until the app's first-visit flag is cleared, the point at which the five default
 * wares are in place. openWatchlist then builds the activity, taps the tab and forces layout until
 * the ListView holds the expected rows. Each test then reads cells through cell, shownCodes and
 * shownChanges, and calls relayout after each change. The adapter always holds one more item than
 * there are wares: a footer, which the readers skip.
 */
package com.belrilix.raltafen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.home.KDetailsActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.os.SystemClock;
import android.view.MotionEvent;
import com.belrilix.raltafen.widget.draglv.DragItem;
import com.belrilix.raltafen.ui.activity.optional.OptionalAddAcitivity;
import java.util.ArrayList;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The watchlist tab (行情) with live quotes, sorting, reordering, deleting and adding. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistJobsTest {

    /**
     * controller, main and list are set by openWatchlist, so every test calls it before touching
     * them; list is looked up again on each poll of the wait.
     */
    private ActivityController<RaltafenActivity> controller;
    private RaltafenActivity main;
    private ListView list;

    @Before
    public void setUp() {
        // Every test therefore starts from a watchlist that the app has already seeded, not from
        // an empty preference.
        seededWatchlist();
    }

    /** The app's quote poller (started with the app) seeds the watchlist on the first visit. */
    static void seededWatchlist() {
        AppTestSupport.useServer();
        // Returns only once AppUtil no longer reports a first visit to the market screen.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppUtil.isFirstMarketVisit();
            }
        });
    }

    private PrefsHelper prefs() {
        return PrefsHelper.getInstance(RaltaFenApplication.getApplication());
    }

    /** Opens the main screen and taps the 行情 tab; waits until the watchlist shows its rows. */
    private void openWatchlist(final int rows) {
        // setup() runs the activity through create, start and resume, so the tab button exists
        // before it is clicked.
        controller = Robolectric.buildActivity(RaltafenActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.raltafen_button_1).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list = (ListView) main.findViewById(R.id.fg_optional_content_lv);
                if (list == null) return false;
                // An explicit measure and layout at a fixed 1080x1920 size makes the ListView
                // build its row views; without it getChildCount stays 0 and cell has nothing to
                // read.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                // The adapter count is rows + 1 because of the footer: openWatchlist(5) waits for
                // 6 adapter items and at least 5 child views.
                return list.getAdapter() != null && list.getChildCount() >= rows
                        && list.getAdapter().getCount() == rows + 1;
            }
        });
    }

    /**
     * row is a child index, not an adapter position; the two match here because these tests never
     * scroll the list.
     */
    private String cell(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void watchlistShowsTheDefaultWaresWithServerPrices() {
        openWatchlist(5);

        assertEquals("[南]白银", cell(0, R.id.optional_lv_item_mc));
        assertEquals("AG", cell(0, R.id.optional_lv_item_pz));
        // The default wares are saved in the same order they are shown.
        assertEquals(Arrays.asList("AG", "BI", "CU", "IN", "PD"), prefs().getStringList("frist_market"));
        double shown = Double.parseDouble(cell(0, R.id.optional_lv_item_zxj));
        double server = AppTestSupport.SERVER.store().price("AG");
        // The delta is 1 % of the server price, for example ±40 for a price of 4000, so the
        // rounding of the shown text does not fail the check.
        assertEquals(server, shown, server * 0.01);
        // the row follows the server's price on the next poll
        AppTestSupport.SERVER.store().setPrice("AG", Math.round(server * 0.98));
        // The price is read back from the store rather than reusing the computed value, so the
        // check compares against whatever the store actually kept.
        final double moved = AppTestSupport.SERVER.store().price("AG");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                relayout();
                // The tolerance narrows to 0.3 %: for a price of 4000 moved to 3920, the row must
                // show 3920 ± 11.76 before the wait ends.
                return Math.abs(Double.parseDouble(cell(0, R.id.optional_lv_item_zxj)) - moved) < moved * 0.003;
            }
        });

        // Row 2 is CU in the default order; the tap must start the details screen for a result
        // with request code 6 and that ware's code in the "category" extra.
        list.performItemClick(list.getChildAt(2), 2, 2);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(6, started.requestCode);
        Intent next = started.intent;
        assertEquals(KDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CU", next.getStringExtra("category"));
    }

    /** The codes of the rows in the order the list shows them. */
    private List<String> shownCodes() {
        List<String> codes = new ArrayList<String>();
        // The loop stops at count − 1 so the footer row is never read as a ware.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            codes.add(cell(i, R.id.optional_lv_item_pz));
        }
        return codes;
    }

    private List<Double> shownChanges() {
        List<Double> values = new ArrayList<Double>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            String text = cell(i, R.id.optional_lv_item_zdf);
            // The last character of the cell is dropped before parsing, so a value shown with one
            // trailing symbol parses as a plain number.
            values.add(Double.parseDouble(text.substring(0, text.length() - 1)));
        }
        return values;
    }

    /**
     * Called after every sort, delete, drag or poll so the ListView rebinds its children to the
     * adapter's new data before cells are read.
     */
    private void relayout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void sortingByChangeCyclesThroughThreeStatesAndSavesTheOrder() {
        openWatchlist(5);
        View zdf = main.findViewById(R.id.fg_optional_content_title_zdf_container);

        // The first tap sets sort_zdf to 1 and orders rows so the change never rises from one row
        // to the next, and it saves that shown order.
        zdf.performClick();
        relayout();
        List<Double> down = shownChanges();
        for (int i = 1; i < down.size(); i++) assertTrue(down.get(i - 1) >= down.get(i));
        assertEquals(1, prefs().getInt("sort_zdf"));
        assertEquals(shownCodes(), prefs().getStringList("frist_market"));

        // The second tap sets sort_zdf to 2, with the change never falling from row to row.
        zdf.performClick();
        relayout();
        List<Double> up = shownChanges();
        for (int i = 1; i < up.size(); i++) assertTrue(up.get(i - 1) <= up.get(i));
        assertEquals(2, prefs().getInt("sort_zdf"));

        // The third tap sets sort_zdf back to 0, and both the view and the saved list return to
        // the default order.
        zdf.performClick();
        relayout();
        assertEquals(0, prefs().getInt("sort_zdf"));
        assertEquals(Arrays.asList("AG", "BI", "CU", "IN", "PD"), shownCodes());
        assertEquals(Arrays.asList("AG", "BI", "CU", "IN", "PD"), prefs().getStringList("frist_market"));
    }

    /**
     * Two wares of the server's quote table, dearer first, whose turnovers stand the other way round:
     * of the pairs with less turnover first, the one nearest in price, the first moved above the second
     * where it isn't.
     */
    private static List<String> pricesAgainstTurnovers() throws Exception {
        // Each quote row is a JSON array read by index: 35 is compared as turnover, 6 as price and
        // 4 as the ware code.
        org.json.JSONArray rows = AppTestSupport.call("/", null).getJSONArray("list");
        org.json.JSONArray a = null, b = null;
        for (int i = 0; i < rows.length(); i++) {
            for (int j = 0; j < rows.length(); j++) {
                org.json.JSONArray x = rows.getJSONArray(i), y = rows.getJSONArray(j);
                // For every ordered pair where x has the smaller turnover, the pair with the
                // smallest ratio y-price / x-price is kept. The check a == null short-circuits, so
                // b is never read before it is set.
                if (x.getDouble(35) < y.getDouble(35)
                        && (a == null || y.getDouble(6) / x.getDouble(6) < b.getDouble(6) / a.getDouble(6))) {
                    a = x;
                    b = y;
                }
            }
        }
        // If the less-traded ware is not already dearer, its price is raised to 0.5 % above the
        // other. For example, with a at 100 and b at 120, a becomes 120.6, so a price sort and a
        // turnover sort must disagree.
        if (a.getDouble(6) <= b.getDouble(6)) AppTestSupport.SERVER.store().setPrice(a.getString(4), b.getDouble(6) * 1.005);
        assertTrue(AppTestSupport.SERVER.store().price(a.getString(4)) > b.getDouble(6));
        return Arrays.asList(a.getString(4), b.getString(4));
    }

    /** The 行情价 header sorts by the price the rows show, dearest first. */
    @Test
    public void sortingByPriceOrdersByTheShownPrice() throws Exception {
        // Held prices keep the poller from changing the quotes that the pair was chosen by; the
        // finally block releases them even when an assertion fails.
        AppTestSupport.SERVER.store().holdPrices(true);
        try {
            List<String> pair = pricesAgainstTurnovers();
            // The pair is saved cheaper-first, so only a real price sort can yield the expected
            // dearer-first order.
            prefs().putStringList("frist_market", new ArrayList<String>(Arrays.asList(pair.get(1), pair.get(0))));
            openWatchlist(2);
            main.findViewById(R.id.fg_optional_content_title_cjj_container).performClick();
            relayout();
            assertEquals(pair, shownCodes());
            assertEquals(1, prefs().getInt("sort_cjj"));
        } finally {
            AppTestSupport.SERVER.store().holdPrices(false);
        }
    }

    private void touch(View target, int action, float x, float y) {
        // A single-pointer event with equal down and event times at the given list coordinates;
        // recycle returns it to MotionEvent's pool once dispatched.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void swipingLeftAndTappingDeleteRemovesTheWare() {
        openWatchlist(5);
        View row = list.getChildAt(1);
        // Touches are placed at the vertical centre of row 1 (BI) so they land on that row.
        float y = row.getTop() + row.getHeight() / 2f;

        // A 500 px swipe to the left, from x 900 to 400 in two moves, opens the row's right-hand
        // menu before its first child is clicked.
        touch(list, MotionEvent.ACTION_DOWN, 900, y);
        touch(list, MotionEvent.ACTION_MOVE, 700, y);
        touch(list, MotionEvent.ACTION_MOVE, 400, y);
        touch(list, MotionEvent.ACTION_UP, 400, y);
        // The row view is a DragItem, whose right menu's first child acts as the delete button
        // here.
        ViewGroup menu = (ViewGroup) ((DragItem) row).getRightMenuView();
        menu.getChildAt(0).performClick();
        relayout();

        assertEquals(Arrays.asList("AG", "CU", "IN", "PD"), shownCodes());
        assertEquals(Arrays.asList("AG", "CU", "IN", "PD"), prefs().getStringList("frist_market"));
    }

    @Test
    public void longPressAndDragMovesTheWareAndSavesTheOrder() {
        openWatchlist(5);
        View first = list.getChildAt(0);
        View third = list.getChildAt(2);
        float y0 = first.getTop() + first.getHeight() / 2f;
        float y2 = third.getTop() + third.getHeight() / 2f;

        touch(list, MotionEvent.ACTION_DOWN, 300, y0);
        // The long-click listener is called directly after ACTION_DOWN, so the following moves are
        // handled as a drag of row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        touch(list, MotionEvent.ACTION_MOVE, 300, (y0 + y2) / 2);
        // Releasing over the centre of row 2 puts AG at index 2, shifting BI and CU up by one.
        touch(list, MotionEvent.ACTION_MOVE, 300, y2);
        touch(list, MotionEvent.ACTION_UP, 300, y2);
        relayout();

        assertEquals(Arrays.asList("BI", "CU", "AG", "IN", "PD"), shownCodes());
        assertEquals(Arrays.asList("BI", "CU", "AG", "IN", "PD"), prefs().getStringList("frist_market"));
    }

    @Test
    public void addingAWareFromTheAddScreenAppendsItToTheWatchlist() {
        openWatchlist(5);
        main.findViewById(R.id.actionbar_title_optional_add_tv).performClick();
        // Pausing and stopping main mirrors it going to the background, so the later
        // restart/start/resume path is what reloads the list.
        controller.pause().stop();
        final OptionalAddAcitivity add = AppTestSupport.follow(main, OptionalAddAcitivity.class);
        final ListView wares = (ListView) add.findViewById(R.id.optional_add_listview);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than 8 items means that the hot-picks title, its 6 rows and the full-list
                // title (8 items) are followed by at least one full-list ware.
                return wares.getAdapter().getCount() > 8;
            }
        });
        // 热门推荐: a title and 6 rows, then the full list with its title
        assertEquals("热门推荐", wares.getAdapter().getItem(0));
        assertEquals("南方稀有贵金属交易所", wares.getAdapter().getItem(7));
        int tin = -1;
        for (int i = 8; i < wares.getAdapter().getCount(); i++) {
            // Full-list items are lists holding the ware code at index 5; the loop keeps the last
            // index whose code is SN.
            if ("SN".equals(((List<?>) wares.getAdapter().getItem(i)).get(5))) tin = i;
        }
        View row = wares.getAdapter().getView(tin, null, wares);
        assertEquals(View.VISIBLE, row.findViewById(R.id.optional_add_lv_item_add_image).getVisibility());

        row.findViewById(R.id.optional_add_lv_item_add_image).performClick();
        // The row is built again with no convertView so it reflects the state after the click: the
        // add text is visible and reads 已添加.
        row = wares.getAdapter().getView(tin, null, wares);
        assertEquals(View.VISIBLE, row.findViewById(R.id.optional_add_lv_item_add_text).getVisibility());
        assertEquals("已添加", AppTestSupport.text(row, R.id.optional_add_lv_item_add_text));
        assertEquals(Arrays.asList("AG", "BI", "CU", "IN", "PD", "SN"), prefs().getStringList("frist_market"));

        // The add screen uses the same title view id as main, and clicking it finishes the add
        // screen.
        add.findViewById(R.id.actionbar_title_optional_add_tv).performClick();
        assertTrue(add.isFinishing());
        controller.restart().start().resume();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                relayout();
                // 7 is six wares plus the footer; SN is appended after the five defaults, at index
                // 5.
                return list.getAdapter().getCount() == 7;
            }
        });
        assertEquals("SN", shownCodes().get(5));
    }

    @Test
    public void savedWatchlistIsShownInItsOwnOrderAndKeptByThePollers() {
        // A saved list that differs from the defaults, including SN, which is not among them, must
        // be shown as saved.
        prefs().putStringList("frist_market", new ArrayList<String>(Arrays.asList("PD", "SN", "AG")));

        openWatchlist(3);

        assertEquals(Arrays.asList("PD", "SN", "AG"), shownCodes());
        assertEquals("[南]锡", cell(1, R.id.optional_lv_item_mc));
        // Turnover text is digits with an optional decimal part and an optional 万 before the unit
        // 元; volume follows the same pattern with 手.
        assertTrue(cell(1, R.id.optional_lv_item_cje).matches("\\d+(\\.\\d+)?(万)?元"));
        assertTrue(cell(1, R.id.optional_lv_item_cjl).matches("\\d+(\\.\\d+)?(万)?手"));
        // After 2.5 s of polling, the saved order must still be the one written at the start.
        AppTestSupport.settle(2500);
        assertEquals(Arrays.asList("PD", "SN", "AG"), prefs().getStringList("frist_market"));
    }

    /** A watchlist whose wares were all deleted opens empty, its loading dialog closed. */
    @Test
    public void emptiedWatchlistClosesItsLoadingDialog() {
        prefs().putStringList("frist_market", new ArrayList<String>());
        // With no wares, openWatchlist(0) waits only for the footer item.
        openWatchlist(0);
        final Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog is identified as the loading dialog by its common_dialog_lcv view
        // before the test waits for it to close.
        assertNotNull(loading.findViewById(R.id.common_dialog_lcv));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        assertEquals(1, list.getAdapter().getCount()); // the footer alone
    }
}
