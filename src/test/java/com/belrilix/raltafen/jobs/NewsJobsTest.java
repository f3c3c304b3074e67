/*
 * Robolectric tests that drive the Home screen's news list, analysis article with comments,
 * nickname prompt and economic calendar against the stub server. Each test compares what a screen
 * shows with what the server returns when the same route (news/get, analyst/show, comment/list,
 * economic/getinfo) is fetched directly. The static helpers chain together: newsTab loads the
 * list, firstOfType finds a row by ntype, tap scrolls to the row and clicks it, and the started
 * Intent is then inspected or followed into the next activity. Screens fill in only after their
 * requests return, so each check polls with AppTestSupport.waitFor, and the timed nickname prompt
 * is reached by advancing the main looper's clock.
 */
package com.belrilix.raltafen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.CalendarEntity;
import com.belrilix.raltafen.bean.CommentsEntity;
import com.belrilix.raltafen.bean.MessegeEntity;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.home.HomeMessegeDetailsActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** News and calendar: news list, article with comments, nickname prompt, economic calendar. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from whatever state HomeJobsSupport.start
        // prepares rather than from a previous test's screens.
        HomeJobsSupport.start();
    }

    /** Opens Home tab 2 and waits for the news list. */
    static ListView newsTab(RaltafenActivity activity) {
        // Clicking the second tab selector shows the news list; the ListView is then passed to
        // HomeJobsSupport.loaded and the list it returns is used for all row lookups.
        activity.findViewById(R.id.tab3_selet_second_tv).performClick();
        return HomeJobsSupport.loaded((ListView) activity.findViewById(R.id.home_content_tab_msg_listview),
                MessegeEntity.class, 1);
    }

    /**
     * Scans adapter positions from 0 upward and returns the first one holding a MessegeEntity
     * whose ntype equals the argument. Items of other classes, such as header or footer rows, are
     * skipped. For example, items [notice "1", analysis "3"] searched for "3" give 1.
     */
    static int firstOfType(ListView list, String ntype) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessegeEntity && ntype.equals(((MessegeEntity) item).getNtype())) return i;
        }
        // Failing with the ntype in the message makes a missing item in the server data visible,
        // instead of passing -1 on to tap.
        throw new AssertionError("no news of type " + ntype);
    }

    static void tap(ListView list, int position) {
        // setSelection scrolls the row into range first, because getChildAt only indexes rows that
        // are currently attached.
        list.setSelection(position);
        HomeJobsSupport.layout(list);
        // The child index is relative to the first visible row. For example, position 25 with
        // first visible position 20 gives child 5. Without the layout call the child could still
        // be null.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** Home tab 2 lists news/get; an analysis opens the native article, other news the web page. */
    @Test
    public void newsListOpensArticleOrWebPage() throws Exception {
        RaltafenActivity activity = HomeJobsSupport.home();
        ListView list = newsTab(activity);
        // The expected first row is read straight from page 1 (20 items per page) of the server's
        // news/get route, independent of the app's parsing.
        JSONObject first = new JSONObject(AppTestSupport.fetch("/?r=news/get&p=1&pagesize=20", null))
                .getJSONArray("newslist").getJSONObject(0);
        // Child 0 is taken as the first news item, so this check relies on the list having no
        // header row.
        assertEquals(first.getString("title"), AppTestSupport.text(list.getChildAt(0), R.id.home_content_msg_item_title));

        // Per the test's description, ntype "3" is an analysis and must open the native article,
        // while ntype "1" must open the web page.
        int analysis = firstOfType(list, "3");
        tap(list, analysis);
        // getNextStartedActivity removes the intent from the queue, so the second tap below is
        // checked against its own intent.
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeMessegeDetailsActivity.class.getName(), article.getComponent().getClassName());
        // The article screen receives the whole MessegeEntity as the serializable extra "bean";
        // comparing ids shows the tapped row, not another one, was passed.
        assertEquals(((MessegeEntity) list.getAdapter().getItem(analysis)).getId(),
                ((MessegeEntity) article.getSerializableExtra("bean")).getId());

        int notice = firstOfType(list, "1");
        tap(list, notice);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(X5WebActivity.class.getName(), web.getComponent().getClassName());
        // The web URL is the portal's show route with the news id appended, passed in the "uri"
        // extra.
        assertEquals("http://portal.example/?r=show&id=" + ((MessegeEntity) list.getAdapter().getItem(notice)).getId(),
                web.getStringExtra("uri"));
    }

    /** Opens the article of the first analysis from Home tab 2. */
    static HomeMessegeDetailsActivity openAnalysis(RaltafenActivity activity) {
        ListView list = newsTab(activity);
        // Taps the first analysis row and returns the activity that the tap started, built by
        // AppTestSupport.follow.
        tap(list, firstOfType(list, "3"));
        return AppTestSupport.follow(activity, HomeMessegeDetailsActivity.class);
    }

    static String id(HomeMessegeDetailsActivity detail) {
        // The id comes from the "bean" extra, the same object the list passed, so the caller needs
        // no access to the list.
        return ((MessegeEntity) detail.getIntent().getSerializableExtra("bean")).getId();
    }

    /** The article shows analyst/show and its comments; a comment sent is stored and shown. */
    @Test
    public void articleShowsCommentsAndTakesOne() throws Exception {
        RaltafenActivity activity = HomeJobsSupport.home();
        // The second argument is the nickname; the last assertion expects the sent comment's
        // "member" field to equal it.
        HomeJobsSupport.loggedInMember(activity, "读新闻");
        final HomeMessegeDetailsActivity detail = openAnalysis(activity);
        String nid = id(detail);
        String other = HomeJobsSupport.otherMember();
        // A comment from another member is stored before the page is rebuilt below, so it must
        // appear in the page's first load.
        AppTestSupport.fetch("/?r=comment/add&access_token=" + other,
                new JSONObject().put("itemid", nid).put("info", "先来一条").put("model", "news").toString());
        // A fresh activity is built from the same intent so that its initial request includes the
        // comment just added; the detail activity opened earlier loaded before that comment
        // existed.
        final HomeMessegeDetailsActivity page = Robolectric.buildActivity(HomeMessegeDetailsActivity.class,
                detail.getIntent()).setup().get();
        JSONObject article = new JSONObject(AppTestSupport.fetch("/?r=analyst/show&nid=" + nid, null)).getJSONObject("result");
        final View root = page.getWindow().getDecorView();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lays the root out on each poll, since list rows only exist as views after layout
                // and findText searches views.
                HomeJobsSupport.layout(root);
                return HomeJobsSupport.findText(root.findViewById(R.id.home_content_msg_detail_listview), "先来一条") != null
                        && AppTestSupport.text(root, R.id.home_content_msg_detail_content_title).length() > 0;
            }
        });
        assertEquals(article.getString("title"), AppTestSupport.text(root, R.id.home_content_msg_detail_content_title));
        // The server count comes from comment/list with 100 per page, so it covers every comment
        // on the test article; the label shows it in parentheses, e.g. "(1)".
        final int before = comments(nid).length();
        assertEquals("(" + before + ")", AppTestSupport.text(root, R.id.home_content_msg_detail_comments_count));

        ((EditText) page.findViewById(R.id.home_content_msg_detail_edittext)).setText("分析到位");
        page.findViewById(R.id.home_content_msg_detail_send).performClick();

        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HomeJobsSupport.layout(root);
                return HomeJobsSupport.findText(root.findViewById(R.id.home_content_msg_detail_listview), "分析到位") != null;
            }
        });
        assertEquals("(" + (before + 1) + ")", AppTestSupport.text(root, R.id.home_content_msg_detail_comments_count));
        // The sent comment must be at index before, i.e. appended after every existing one, and
        // carry the sender's nickname.
        JSONObject last = comments(nid).getJSONObject(before);
        assertEquals("分析到位", last.getString("info"));
        assertEquals("读新闻", last.getString("member"));
    }

    /** A comment that fills a page of 19 to 20 shows once, and the 19 before it are not repeated. */
    @Test
    public void commentFillingTheFirstPageShowsEachCommentOnce() throws Exception {
        RaltafenActivity activity = HomeJobsSupport.home();
        HomeJobsSupport.loggedInMember(activity, "第二十条");
        ListView list = newsTab(activity);
        int pick = -1;
        // Scans from the bottom and stops at the first match, so the last analysis with no
        // comments is chosen.
        for (int i = list.getAdapter().getCount() - 1; i >= 0 && pick < 0; i--) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessegeEntity && "3".equals(((MessegeEntity) item).getNtype())
                    && comments(((MessegeEntity) item).getId()).length() == 0) pick = i;
        }
        assertTrue(pick >= 0);
        String nid = ((MessegeEntity) list.getAdapter().getItem(pick)).getId();
        String other = HomeJobsSupport.otherMember();
        // Nineteen comments are seeded, one short of the 20-row page named in the test
        // description, so the sent comment fills that page.
        for (int i = 1; i <= 19; i++) {
            AppTestSupport.fetch("/?r=comment/add&access_token=" + other,
                    new JSONObject().put("itemid", nid).put("info", "第" + i + "条").put("model", "news").toString());
        }
        tap(list, pick);
        HomeMessegeDetailsActivity detail = AppTestSupport.follow(activity, HomeMessegeDetailsActivity.class);
        final ListView rows = (ListView) detail.findViewById(R.id.home_content_msg_detail_listview);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter count includes header and footer views, so both are subtracted to
                // count comment rows only.
                return rows.getAdapter().getCount() - rows.getFooterViewsCount() - rows.getHeaderViewsCount() == 19;
            }
        });

        ((EditText) detail.findViewById(R.id.home_content_msg_detail_edittext)).setText("凑满一页");
        detail.findViewById(R.id.home_content_msg_detail_send).performClick();

        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int shown = rows.getAdapter().getCount() - rows.getFooterViewsCount() - rows.getHeaderViewsCount();
                // Waits for at least 20 rather than exactly 20, so a repeated page also ends the
                // wait and the exact assertion below then fails with the real count.
                return shown >= 20;
            }
        });
        int headers = rows.getHeaderViewsCount();
        assertEquals(20, rows.getAdapter().getCount() - rows.getFooterViewsCount() - headers);
        // With h header rows, positions h+18 and h+19 must hold the 19th seeded comment and the
        // new one, in that order. A reloaded page would put a repeat at these positions.
        assertEquals("第19条", ((CommentsEntity.ClistBean) rows.getAdapter().getItem(headers + 18)).getInfo());
        assertEquals("凑满一页", ((CommentsEntity.ClistBean) rows.getAdapter().getItem(headers + 19)).getInfo());
    }

    static JSONArray comments(String nid) throws Exception {
        // Page 1 with pagesize 100 is enough for every article in these tests; the "clist" array
        // is returned as-is.
        return new JSONObject(AppTestSupport.fetch("/?r=comment/list&p=1&pagesize=100&nid=" + nid, null))
                .getJSONArray("clist");
    }

    /** The first comment of an article without comments shows; a blank one and a logged-out one are refused. */
    @Test
    public void firstCommentBlankAndLoggedOut() throws Exception {
        RaltafenActivity activity = HomeJobsSupport.home();
        ListView list = newsTab(activity);
        int pick = -1;
        // Unlike the previous test, this scans from the top and takes the first analysis that has
        // no comments.
        for (int i = 0; i < list.getAdapter().getCount() && pick < 0; i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessegeEntity && "3".equals(((MessegeEntity) item).getNtype())
                    && comments(((MessegeEntity) item).getId()).length() == 0) pick = i;
        }
        assertTrue(pick >= 0);
        tap(list, pick);
        final HomeMessegeDetailsActivity detail = AppTestSupport.follow(activity, HomeMessegeDetailsActivity.class);
        final View root = detail.getWindow().getDecorView();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The "shafa" view must be visible while the article has no comments; the later
                // wait checks that it becomes GONE once one is posted.
                return root.findViewById(R.id.home_content_msg_detail_shafa).getVisibility() == View.VISIBLE;
            }
        });
        EditText input = (EditText) detail.findViewById(R.id.home_content_msg_detail_edittext);
        input.setText("没登录");
        detail.findViewById(R.id.home_content_msg_detail_send).performClick();
        // The first send happens before any login, so the refusal toast is checked without
        // anything reaching the server.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // The member is logged in while the article page stays open, and sending from the same
        // page must then pass the login check.
        HomeJobsSupport.loggedInMember(detail, "沙发客");
        // Text of only spaces counts as blank and is refused with its own toast.
        input.setText("  ");
        detail.findViewById(R.id.home_content_msg_detail_send).performClick();
        assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());

        input.setText("沙发");
        detail.findViewById(R.id.home_content_msg_detail_send).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HomeJobsSupport.layout(root);
                return root.findViewById(R.id.home_content_msg_detail_shafa).getVisibility() == View.GONE
                        && HomeJobsSupport.findText(root.findViewById(R.id.home_content_msg_detail_listview), "沙发") != null;
            }
        });
        assertEquals("(1)", AppTestSupport.text(root, R.id.home_content_msg_detail_comments_count));
        // The server must hold exactly one comment, showing neither refused attempt was stored.
        assertEquals(1, comments(id(detail)).length());
    }

    /** Waits 3 s on the screen and returns the nickname dialog it then shows. */
    static Dialog nicknamePrompt() {
        // Advances the main looper's clock by 3100 ms, just past the 3 s delay, so the delayed
        // prompt runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A member without a nickname is asked for one 3 s after a post opens; it is saved on the server. */
    @Test
    public void nicknamePromptOnPostSavesNickname() throws Exception {
        ShowBillActivity posts = AppTestSupport.open(ShowBillActivity.class, null);
        // An empty nickname gives a member without one, which is what makes the post screen show
        // the prompt.
        String mobile = HomeJobsSupport.loggedInMember(posts, "");
        ListView list = BillJobsTest.loaded(posts, R.id.h2_showbill_recyclerview);
        BillJobsTest.tapRow(list, 1);
        AppTestSupport.follow(posts, ShowBillDetailsActivity.class);
        Dialog dialog = nicknamePrompt();
        // The nickname is built from the mobile from index 7 onward; for an 11-digit mobile that
        // is its last four digits, which keeps it unique per registered member.
        String nick = "新人" + mobile.substring(7);

        ((EditText) dialog.findViewById(R.id.dialog_kdetail_et)).setText(nick);
        dialog.findViewById(R.id.dialog_details_nike_confirm).performClick();

        AppTestSupport.waitForToast("修改昵称成功");
        // The nickname must be saved both in the server's record and in the app's login user.
        assertEquals(nick, HomeJobsSupport.store().member(mobile).nickname);
        assertEquals(nick, RaltaFenApplication.getLoginUser().getMember());
        assertFalse(dialog.isShowing());
    }

    /** On a news article a nickname with "*" is refused before anything is sent. */
    @Test
    public void nicknameWithStarIsRefused() throws Exception {
        RaltafenActivity activity = HomeJobsSupport.home();
        String mobile = HomeJobsSupport.loggedInMember(activity, "");
        openAnalysis(activity);
        Dialog dialog = nicknamePrompt();

        ((EditText) dialog.findViewById(R.id.dialog_kdetail_et)).setText("a*b");
        dialog.findViewById(R.id.dialog_details_nike_confirm).performClick();

        assertEquals("不能包含*号", ShadowToast.getTextOfLatestToast());
        // Leaves 300 ms for any request to arrive; the server's nickname must still be empty, so
        // the refusal happened before sending.
        AppTestSupport.settle(300);
        assertEquals("", HomeJobsSupport.store().member(mobile).nickname);
    }

    /** Waits until the calendar lists the entries the server holds for that day. */
    static ListView calendarShows(RaltafenActivity activity, String day) throws Exception {
        // Expected entries come from the server's economic/getinfo route for the given yyyy-MM-dd
        // day, read from its "finfo" array.
        final JSONArray expected = new JSONObject(AppTestSupport.fetch("/?r=economic/getinfo&fdate=" + day, null))
                .getJSONArray("finfo");
        final ListView list = (ListView) activity.findViewById(R.id.home_calendar_livtview);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The list may hold more items than expected, but its first n items must be
                // CalendarEntity rows whose index_name matches the server's in order. For example,
                // two server entries require positions 0 and 1 to match, and later items are
                // ignored.
                if (list.getAdapter() == null || list.getAdapter().getCount() < expected.length()) return false;
                for (int i = 0; i < expected.length(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (!(item instanceof CalendarEntity) || !expected.getJSONObject(i).getString("index_name")
                            .equals(((CalendarEntity) item).getIndex_name())) return false;
                }
                return true;
            }
        });
        return list;
    }

    /** Home tab 3 shows today's economic calendar; tapping another day loads that day's entries. */
    @Test
    public void economicCalendarByDate() throws Exception {
        RaltafenActivity activity = HomeJobsSupport.home();
        activity.findViewById(R.id.tab3_selet_thrid_tv).performClick();
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar day = java.util.Calendar.getInstance();
        ListView list = calendarShows(activity, fmt.format(day.getTime()));
        HomeJobsSupport.layout(list);
        assertTrue(list.getChildCount() > 0);

        // Moves the calendar three days back; the cell label is the two-digit day of month, e.g.
        // the 5th gives "05".
        day.add(java.util.Calendar.DAY_OF_MONTH, -3);
        String label = String.format("%02d", day.get(java.util.Calendar.DAY_OF_MONTH));
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.home_calendar_viewpager);
        TextView cell = null;
        // Searches only the pages the pager has created as child views and stops at the first cell
        // whose calendar_id_one text equals the label; assertNotNull fails if none matches.
        for (int i = 0; i < pager.getChildCount() && cell == null; i++) {
            TextView first = (TextView) pager.getChildAt(i).findViewById(R.id.calendar_id_one);
            if (label.equals(first.getText().toString())) cell = first;
        }
        assertNotNull(cell);
        cell.performClick();

        calendarShows(activity, fmt.format(day.getTime()));
    }

    /** A day picked on the calendar is not kept: the Home screen opened anew shows today's entries. */
    @Test
    public void economicCalendarOpensOnTodayAgain() throws Exception {
        RaltafenActivity activity = HomeJobsSupport.home();
        activity.findViewById(R.id.tab3_selet_thrid_tv).performClick();
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String today = fmt.format(new java.util.Date());
        calendarShows(activity, today);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, -3);
        String label = String.format("%02d", day.get(java.util.Calendar.DAY_OF_MONTH));
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.home_calendar_viewpager);
        // This loop clicks every matching cell rather than stopping at the first.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView first = (TextView) pager.getChildAt(i).findViewById(R.id.calendar_id_one);
            if (label.equals(first.getText().toString())) first.performClick();
        }
        calendarShows(activity, fmt.format(day.getTime()));

        // A new Home activity must show today's entries again, so the day picked above is not
        // carried over.
        RaltafenActivity again = HomeJobsSupport.home();
        again.findViewById(R.id.tab3_selet_thrid_tv).performClick();
        calendarShows(again, today);
    }
}
