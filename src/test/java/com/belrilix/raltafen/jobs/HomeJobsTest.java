/*
 * Drives the home screen of RaltafenActivity under Robolectric and checks each widget against what
 * the server's routes answer. Each test opens the screen with home(), then uses
 * AppTestSupport.waitFor to poll until asynchronously loaded data has bound the views. It then
 * taps a view and inspects the Intent that the shadow activity recorded. Expected values come from
 * the same routes (slider/get, news/scroll, daojishi/get), so the assertions follow whatever the
 * server holds rather than fixed text. tapBanner and banners are shared by the three banner tests.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.jobs.HomeJobsSupport.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.home.KDetailsActivity;
import com.raltafen.util.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** Home screen: quote strip, banner, ticker, countdown, live, info pages, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() {
        // Runs before every test; each test then opens its own home screen with home().
        HomeJobsSupport.start();
    }

    /** The strip fills with the watchlist quotes; a tap opens the ware's K-line for a result. */
    @Test
    public void quoteStripShowsWatchlistAndOpensKLine() {
        RaltafenActivity activity = home();
        // The strip is measured and laid out inside the poll below because a RecyclerView only
        // creates child views during layout; without it getChildCount stays 0 even after the
        // adapter has data.
        final RecyclerView strip = (RecyclerView) activity.findViewById(R.id.h2_new_marker_recycler);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Width is exactly 1080 and height unspecified, so the strip takes whatever height
                // its rows need; repeating this on each poll picks up rows bound after the data
                // arrives.
                strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                strip.layout(0, 0, 1080, strip.getMeasuredHeight());
                // Waiting for the first cell's name, not just for any child, ensures the quote
                // data has arrived and that AG is in the first cell.
                return strip.getChildCount() > 0
                        && text(strip.getChildAt(0), R.id.h2_vp_gv_item_name).equals("[南]白银");
            }
        });
        // the watchlist is the app's metal codes that the server quotes, shown in rows of three, two at most
        int codes = com.raltafen.util.AppUtil.getMetalCodes().size();
        // Rounds the code count up to a multiple of three, capped at six, using integer division:
        // 4 codes gives (4+2)/3*3 = 6, 2 codes gives 3, and 7 codes gives 9, capped to 6.
        assertEquals(Math.min(6, (codes + 2) / 3 * 3), strip.getAdapter().getItemCount());
        String price = text(strip.getChildAt(0), R.id.h2_vp_gv_item_price);
        // A tolerance of 5.0 lets the check pass if the price moves a little between the server
        // call and the cell's text.
        assertEquals(AppTestSupport.SERVER.store().price("AG"), Double.parseDouble(price), 5.0);

        strip.getChildAt(0).performClick();

        // The K-line screen must be started for a result, so it is read from the shadow's
        // for-result queue, and the request code must be 6.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(6, started.requestCode);
        assertEquals(KDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("AG", started.intent.getStringExtra("category"));
    }

    /** Lays the banner out and taps the page it shows. */
    private static void tapBanner(RaltafenActivity activity) {
        // The pager is the banner view's first child.
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.h2_banner_view);
        final ViewPager pager = (ViewPager) banner.getChildAt(0);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the adapter exists and has at least one page; otherwise layout would
                // produce no pages to tap.
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        // Laying out gives the pages their left positions, which the loop below compares.
        HomeJobsSupport.layout(banner);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager keeps neighbouring pages as children, so only the child whose left edge
            // equals the scroll offset is the page in view. For example, with scrollX 1080 the
            // child laid out at 1080 is tapped.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        // Reached when no laid-out page lines up with the scroll offset; the test fails here
        // instead of tapping a page that is off screen.
        throw new AssertionError("no banner page on screen");
    }

    /** Logged out, the banner comes from slider/get, is cached, and a tap opens it for sharing. */
    @Test
    public void bannerLoggedOutOpensPageForSharing() throws Exception {
        RaltafenActivity activity = home();
        tapBanner(activity);

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(X5WebActivity.class.getName(), web.getComponent().getClassName());
        // Assumes the page in view is the first banner the server lists.
        assertEquals(banners().getJSONObject(0).getString("url"), web.getStringExtra("uri"));
        assertTrue(web.getBooleanExtra("isShare", false));
        // The banner list cached in prefs under "banner" must hold as many entries as the server
        // returned.
        assertEquals(banners().length(), PrefsHelper.getInstance(activity).getStringList("banner").size());
    }

    /** Logged in, the tapped banner opens with the member's token and mobile added. */
    @Test
    public void bannerLoggedInAddsTokenAndMobile() throws Exception {
        RaltafenActivity activity = home();
        // Logs a member in after the home screen is up, so the tap below sees the logged-in state.
        String mobile = HomeJobsSupport.loggedInMember(activity, "横幅用户");
        tapBanner(activity);

        Intent web = shadowOf(activity).getNextStartedActivity();
        Uri link = Uri.parse(web.getStringExtra("uri"));
        // Clearing the query removes the added parameters, so what remains must equal the server's
        // address exactly.
        assertEquals(banners().getJSONObject(0).getString("url"), link.buildUpon().clearQuery().build().toString());
        assertEquals(RaltaFenApplication.getCurrentUser().getToken(), link.getQueryParameter("access_token"));
        assertEquals(mobile, link.getQueryParameter("mobile"));
        assertFalse(web.getBooleanExtra("isShare", false));
    }

    /** Logged in, a banner address with its own query keeps it; token and mobile join it with &. */
    @Test
    public void bannerWithQueryKeepsItAndAddsTokenAndMobile() throws Exception {
        final RaltafenActivity activity = home();
        String mobile = HomeJobsSupport.loggedInMember(activity, "横幅用户");
        // Waits until the app has cached the banner addresses; editing them earlier would leave
        // nothing to edit.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefsHelper.getInstance(activity).getStringList("banneruri").size() > 0;
            }
        });
        java.util.ArrayList<String> uris = PrefsHelper.getInstance(activity).getStringList("banneruri");
        // Every cached address gets "?from=app", so whichever page tapBanner finds on screen
        // carries a query of its own; the tap reads these edited entries back from prefs.
        for (int i = 0; i < uris.size(); i++) {
            uris.set(i, uris.get(i) + "?from=app");
        }
        PrefsHelper.getInstance(activity).putStringList("banneruri", uris);
        tapBanner(activity);

        Uri link = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
        // All three parameters parse only if token and mobile were joined to the existing query
        // with & rather than a second ?.
        assertEquals("app", link.getQueryParameter("from"));
        assertEquals(RaltaFenApplication.getCurrentUser().getToken(), link.getQueryParameter("access_token"));
        assertEquals(mobile, link.getQueryParameter("mobile"));
    }

    /** The banners that slider/get answers. */
    private static org.json.JSONArray banners() throws Exception {
        // Returns the list array from the first page (six items) of slider/get.
        return AppTestSupport.call("/?r=slider/get&p=1&pagesize=6", null).getJSONArray("list");
    }

    /** The headline ticker shows news/scroll items; a tap opens the one on top. */
    @Test
    public void headlineTickerOpensTheShownItem() throws Exception {
        RaltafenActivity activity = home();
        // The ticker view is looked up once; its children are re-read on every poll.
        final ViewGroup loop = (ViewGroup) activity.findViewById(R.id.h2_loop_view);
        // the ticker is on screen from the start; its items come with news/scroll's answer
        final String[] title = new String[1];
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The last child is drawn on top, so it is the item the user sees.
                ViewGroup front = (ViewGroup) loop.getChildAt(loop.getChildCount() - 1);
                // The title is the second child of the front item's first child; it stays empty
                // until news/scroll has answered.
                title[0] = ((TextView) ((ViewGroup) front.getChildAt(0)).getChildAt(1)).getText().toString();
                return loop.getVisibility() == View.VISIBLE && !title[0].isEmpty();
            }
        });
        ViewGroup front = (ViewGroup) loop.getChildAt(loop.getChildCount() - 1);
        front.performClick();

        // fetch returns the raw body, so it is parsed here to look up the item whose title was
        // shown.
        JSONArray items = new JSONObject(AppTestSupport.fetch("/?r=news/scroll", null)).getJSONArray("list");
        String url = null;
        for (int i = 0; i < items.length(); i++) {
            // Matches by title; if titles repeat, the last match's showurl wins.
            if (items.getJSONObject(i).getString("title").equals(title[0])) url = items.getJSONObject(i).getString("showurl");
        }
        Intent web = shadowOf(activity).getNextStartedActivity();
        // A null here means the shown title is not among news/scroll's items.
        assertNotNull(url);
        assertEquals(url, web.getStringExtra("uri"));
    }

    /** The countdown card shows daojishi/get, counts down the hours and opens its link. */
    @Test
    public void countdownCardCountsDownAndOpensLink() throws Exception {
        RaltafenActivity activity = home();
        // Read once; stime and nowtime give the seconds left, and title and linkurl are what the
        // card should show and open.
        JSONObject info = new JSONObject(AppTestSupport.fetch("/?r=daojishi/get", null)).getJSONObject("info");
        final TextView hours = (TextView) activity.findViewById(R.id.h2_new_news_countdown_hour);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // "00" is not enough, because the hours field may hold zeros before the countdown
                // is bound; the test waits for a real value.
                return hours.getText().length() > 0 && !hours.getText().toString().equals("00");
            }
        });
        // For example, 7300 seconds left gives 7300/3600 = 2 hours; a delta of 1 also accepts 1 or
        // 3, covering rounding and time passing while waiting.
        long left = Long.parseLong(info.getString("stime")) - Long.parseLong(info.getString("nowtime"));
        assertEquals(left / 3600, Long.parseLong(hours.getText().toString()), 1);
        assertEquals(info.getString("title"), AppTestSupport.text(activity, R.id.h2_new_news_title));

        // Tapping the card container, not a child view, must open linkurl.
        activity.findViewById(R.id.h2_new_news_container).performClick();

        assertEquals(info.getString("linkurl"), shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
    }
}
