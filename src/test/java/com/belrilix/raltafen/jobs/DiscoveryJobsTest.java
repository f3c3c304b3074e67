/*
 * Robolectric tests for the Discovery screen's tabbed lists and for the activity list reached from
 * Home or from Me. openDiscovery goes from home to Discovery and taps one entry. tabShows selects
 * a tab, then polls the fragment manager until the fragment for that category shows as many items
 * as serverList fetched directly from the server for the same category. Each test then taps an
 * item and checks the uri extra of the started activity against that item's id or url from the
 * server.
 */
package com.belrilix.raltafen.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.HoudongEntity;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.dicscovery.DicscoveryDetailFragment;
import com.belrilix.raltafen.ui.activity.dicscovery.DicscoveryDetailsList;
import com.belrilix.raltafen.ui.activity.person.PersonHuoDongActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Discovery and activities: 资讯 tabs, 新手学堂 tabs, the activity list. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {

    @Before
    public void setUp() {
        HomeJobsSupport.start();
    }

    /** Opens the Discovery tab and taps one of its two entries. */
    static DicscoveryDetailsList openDiscovery(int entry) {
        RaltafenActivity activity = HomeJobsSupport.home();
        activity.findViewById(R.id.raltafen_button_3).performClick();
        // A 100 ms settle lets the Discovery tab show its entries before one is clicked.
        AppTestSupport.settle(100);
        activity.findViewById(entry).performClick();
        return AppTestSupport.follow(activity, DicscoveryDetailsList.class);
    }

    /** Selects a tab and waits until its list shows the given titles; returns the list. */
    static RecyclerView tabShows(final DicscoveryDetailsList screen, int tab, final int category, final JSONArray expected)
            throws Exception {
        ((TabLayout) screen.findViewById(R.id.dicscovery_tab)).getTabAt(tab).select();
        // A one-element array lets the anonymous Callable hand the found list back out, since
        // captured locals must be final.
        final RecyclerView[] found = new RecyclerView[1];
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                    // Fragments are matched by their category argument, not by tab position, and
                    // only once their view exists; for example, tab 1 of 新手学堂 holds category 3.
                    if (f instanceof DicscoveryDetailFragment && f.getArguments().getInt("category") == category && f.getView() != null) {
                        found[0] = (RecyclerView) f.getView().findViewById(R.id.dicscovery_detail_list_recylerView);
                    }
                }
                // Requiring the count to equal the server's list means the wait ends only after
                // that tab's own load has finished.
                return found[0] != null && found[0].getAdapter().getItemCount() == expected.length();
            }
        });
        RecyclerView list = found[0];
        // Measuring and laying out at 1080 by 1920 creates the child views that tests then read
        // with getChildAt.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static JSONArray serverList(String route, String key) throws Exception {
        // The route string may carry its own query parameters, such as &lid=1, before page 1 and
        // page size 20 are added; key names the array in the reply.
        return new JSONObject(AppTestSupport.fetch("/?r=" + route + "&p=1&pagesize=20", null)).getJSONArray(key);
    }

    /** 资讯 shows 财经, then 贵金属 on its tab, from information/get; an item opens show/information. */
    @Test
    public void informationTabsAndArticle() throws Exception {
        DicscoveryDetailsList screen = openDiscovery(R.id.discovery_zixun_container);
        // lid=1 is the list that tab 0 must show as category 1.
        JSONArray finance = serverList("information/get&lid=1", "informationlist");
        RecyclerView first = tabShows(screen, 0, 1, finance);
        assertEquals(finance.getJSONObject(0).getString("title"),
                AppTestSupport.text(first.getChildAt(0), R.id.dicscovery_information_text1));

        JSONArray metals = serverList("information/get&lid=2", "informationlist");
        RecyclerView second = tabShows(screen, 1, 2, metals);
        second.getChildAt(1).performClick();

        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(X5WebActivity.class.getName(), web.getComponent().getClassName());
        // The article opens in X5WebActivity on the portal's show/information page for the tapped
        // item's id.
        assertEquals("http://portal.example/?r=show/information&id=" + metals.getJSONObject(1).getString("id"),
                web.getStringExtra("uri"));
        // The server returned a full page of 20 items, which is the count the second tab had to
        // reach.
        assertEquals(20, metals.length());
    }

    /** 新手学堂 tabs ask beginners/get for categories 1, 3 and 4; an item opens show/beginners. */
    @Test
    public void beginnerTabsAndLesson() throws Exception {
        DicscoveryDetailsList screen = openDiscovery(R.id.discovery_xuetang_container);
        // Tabs 0, 1 and 2 map to catids 1, 3 and 4, each checked against its own server list.
        tabShows(screen, 0, 1, serverList("beginners/get&catid=1", "list"));
        tabShows(screen, 1, 3, serverList("beginners/get&catid=3", "list"));
        JSONArray news = serverList("beginners/get&catid=4", "list");
        RecyclerView third = tabShows(screen, 2, 4, news);
        assertEquals(news.getJSONObject(0).getString("title"),
                AppTestSupport.text(third.getChildAt(0), R.id.dicsovery_beginer_lv_item_content));

        third.getChildAt(0).performClick();

        assertEquals("http://portal.example/?r=show/beginners&id=" + news.getJSONObject(0).getString("id"),
                shadowOf(screen).getNextStartedActivity().getStringExtra("uri"));
    }

    /** The Home gift icon opens the activity list; an item opens with the member's token and mobile. */
    @Test
    public void activitiesOpenWithTokenAndMobile() throws Exception {
        RaltafenActivity activity = HomeJobsSupport.home();
        String mobile = HomeJobsSupport.loggedInMember(activity, "活动迷");
        // This action bar button on Home opens the activity list.
        activity.findViewById(R.id.actionbar_back_image).performClick();
        PersonHuoDongActivity list = AppTestSupport.follow(activity, PersonHuoDongActivity.class);
        JSONArray held = new JSONObject(AppTestSupport.fetch("/?r=activity/get", null)).getJSONArray("list");
        // loaded waits until the list holds as many HoudongEntity items as activity/get returned.
        ListView rows = HomeJobsSupport.loaded((ListView) list.findViewById(R.id.person_huodong_listview),
                HoudongEntity.class, held.length());
        assertEquals(held.getJSONObject(0).getString("title"), ((HoudongEntity) rows.getAdapter().getItem(0)).getTitle());

        rows.performItemClick(rows.getChildAt(0), 0, 0);

        // Logged in, the opened uri is the activity's url path on the app host, with the current
        // token and the member's mobile as query parameters.
        assertEquals("https://app.tradeapp.example" + held.getJSONObject(0).getString("url") + "?access_token="
                        + RaltaFenApplication.getCurrentUser().getToken() + "&mobile=" + mobile,
                shadowOf(list).getNextStartedActivity().getStringExtra("uri"));
    }

    /** Logged out, Me → 活动 lists the same activities and an item opens the portal page without a token. */
    @Test
    public void activitiesLoggedOutFromMe() throws Exception {
        RaltafenActivity activity = HomeJobsSupport.home();
        activity.findViewById(R.id.raltafen_button_4).performClick();
        AppTestSupport.settle(100);
        activity.findViewById(R.id.person_content_item_huodong).performClick();
        PersonHuoDongActivity list = AppTestSupport.follow(activity, PersonHuoDongActivity.class);
        ListView rows = HomeJobsSupport.loaded((ListView) list.findViewById(R.id.person_huodong_listview),
                HoudongEntity.class, 1);

        rows.performItemClick(rows.getChildAt(0), 0, 0);

        // Logged out, the uri is the portal host followed by the item's url, with no token or
        // mobile.
        assertEquals("http://portal.example" + ((HoudongEntity) rows.getAdapter().getItem(0)).getUrl(),
                shadowOf(list).getNextStartedActivity().getStringExtra("uri"));
    }
}
