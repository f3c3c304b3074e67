/*
 * Exercises the message centre, its per-category lists, the red packet page and the referral
 * entry, all reached from the Me tab. Set-up goes through the server's own routes: claimRedPacket
 * produces a trade message, and replyToMe has a second member post @-replies, so the app reads
 * real server state. Screens are reached by tapping as a user would and following the started
 * activity with AppTestSupport.follow. Asynchronous binding is awaited with waitFor or
 * waitForRows. Several tests then query pushmsg/getHint or redbag/get to check what the server
 * recorded, for example that opening a category marks it read.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.BillShowEntity;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillDetailsActivity;
import com.belrilix.raltafen.ui.activity.person.PersonHongBaoActivity;
import com.belrilix.raltafen.ui.activity.person.PersonMessage;
import com.belrilix.raltafen.ui.activity.person.PersonMessageDetails;
import com.belrilix.raltafen.ui.activity.person.login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The message center, messages by category, red packets and refer-a-friend. */
@RunWith(RobolectricTestRunner.class)
public class MeMessagesJobsTest {

    @Before
    public void setUp() {
        // Runs before every test.
        MeSetup.before();
    }

    // ------------------------------------------------------------ set-up through the server's routes

    /** Claims the member's claimable red packet on the server (a 交易消息 "红包到账" follows). */
    private static void claimRedPacket(UserBean me) {
        // Reads the member's first ten red packets.
        JSONArray bags = AppTestSupport.call("/?r=redbag/get&access_token=" + me.getToken() + "&p=1&pagesize=10", null)
                .optJSONArray("list");
        for (int i = 0; i < bags.length(); i++) {
            // Only packets with status "1" are claimed, each through redbag/enchashment with its
            // hid; the answer is not checked, so a refused claim goes unnoticed here.
            if ("1".equals(bags.optJSONObject(i).optString("status"))) {
                AppTestSupport.call("/?r=redbag/enchashment&access_token=" + me.getToken() + "&hid="
                        + bags.optJSONObject(i).optString("hid"), null);
            }
        }
    }

    /**
     * The member comments on the first post of the feed, and another member replies to that
     * comment `replies` times (each an @-message to the member). Returns the post's id.
     */
    private static String replyToMe(UserBean me, int replies, String text) throws Exception {
        // Uses the first post on the first page of twenty from showbill/get.
        String bid = AppTestSupport.call("/?r=showbill/get&p=1&pagesize=20", null).getJSONArray("list")
                .getJSONObject(0).getString("bid");
        AppTestSupport.call("/?r=comment/addnew&access_token=" + me.getToken(), new JSONObject().put("itemid", bid)
                .put("info", "请问止损设在哪里?").put("model", "showbill").toString());
        // Reads up to 100 comments on the post to find the member's own comment; if the member has
        // several, the last one's id is kept.
        JSONArray comments = AppTestSupport.call("/?r=comment/getlist&id=" + bid + "&model=showbill&p=1&pagesize=100", null)
                .getJSONArray("clist");
        String cid = null;
        for (int i = 0; i < comments.length(); i++) {
            if (me.getId().equals(comments.getJSONObject(i).getString("uid"))) {
                cid = comments.getJSONObject(i).getString("id");
            }
        }
        // The second member's nickname is set straight in the store, built from the characters
        // after the seventh of its mobile, so reply rows carry a name.
        String other = MeSetup.registerMember();
        MeSetup.store().member(other).nickname = "回复者" + other.substring(7);
        // Logs the second member in with the shared password; its token signs every reply.
        String token = AppTestSupport.call("/?r=member/login", new JSONObject().put("mobile", other)
                .put("pass", MeSetup.PASS).toString()).getString("access_token");
        final String path = "/?r=comment/addnew&access_token=" + token;
        final String body = new JSONObject().put("itemid", bid).put("info", text).put("model", "showbill")
                .put("commentId", cid).put("receiverId", me.getId()).toString();
        // Spreads the replies over up to four threads. With 100 replies, 4 threads send 25 each;
        // with 10, threads 0 and 1 send 3 and threads 2 and 3 send 2, because t < 10 % 4 gives the
        // extra one. With 1 reply, a single thread sends one.
        Thread[] senders = new Thread[Math.min(4, replies)];
        for (int t = 0; t < senders.length; t++) {
            final int count = replies / senders.length + (t < replies % senders.length ? 1 : 0);
            senders[t] = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < count; i++) {
                        // Every thread posts the same body, so each call adds one more @-message
                        // to the member.
                        AppTestSupport.call(path, body);
                    }
                }
            });
            senders[t].start();
        }
        // Joining all senders ensures every reply is on the server before the caller opens any
        // screen or reads counts.
        for (Thread t : senders) {
            t.join();
        }
        return bid;
    }

    /** Me tab -> 消息 -> PersonMessage, with its three rows bound. */
    private static PersonMessage openMessageCenter() {
        RaltafenActivity main = MeSetup.meTab();
        // Tapping the message centre entry starts PersonMessage, which follow then builds.
        main.findViewById(R.id.person_msgcenter_view).performClick();
        final PersonMessage center = AppTestSupport.follow(main, PersonMessage.class);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The trade row becomes visible only once the hint answer has been bound, so this
                // waits for the server data, not just for the screen.
                return center.findViewById(R.id.person_message_tran_container).getVisibility() == View.VISIBLE;
            }
        });
        return center;
    }

    /**
     * Polls until the list holds at least the given number of data rows.
     */
    private static void waitForRows(final ListView list, final int rows) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.ListAdapter a = list.getAdapter();
                // A ListView with headers or footers wraps its adapter, so the wrapped adapter is
                // unwrapped and only data rows are counted.
                if (a instanceof android.widget.HeaderViewListAdapter) {
                    a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
                }
                return a != null && a.getCount() >= rows;
            }
        });
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds the row straight from the adapter, with no list layout needed, and reads the text
        // of the view with the given id.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The three rows show each category's unread count and latest message. */
    @Test
    public void messageCenter() throws Exception {
        UserBean me = MeSetup.loggedInMember();
        // One claim gives one trade message, and one reply gives one @-message, so both counts
        // below are "1".
        claimRedPacket(me);
        replyToMe(me, 1, "止损设在前低下方");
        PersonMessage center = openMessageCenter();

        assertEquals("1", text(center, R.id.person_message_tran_count));
        assertEquals("红包「新手注册红包」8.00 元已领取", text(center, R.id.person_message_tran_content));
        assertEquals("1", text(center, R.id.person_message_at_count));
        assertEquals("止损设在前低下方", text(center, R.id.person_message_at_content));
        assertTrue(text(center, R.id.person_message_remind_content).contains("交易日已开市"));
        assertEquals(View.VISIBLE, center.findViewById(R.id.person_message_remind_count).getVisibility());
        // The trade message was created moments earlier, so its date shows as "刚刚".
        assertEquals("刚刚", text(center, R.id.person_message_tran_date));
        // only counting: the server still holds them unread
        assertEquals(1, AppTestSupport.call("/?r=pushmsg/getHint&access_token=" + me.getToken(), null)
                .getJSONObject("item").getJSONObject("deal").getInt("count"));
    }

    /** Badges: more than 99 unread shows 99+, none hides the badge and shows 暂无该类消息. */
    @Test
    public void messageCenterBadges() throws Exception {
        UserBean me = MeSetup.loggedInMember();
        // 100 replies exceed 99, so the badge shows "99+"; nothing was claimed, so the trade row
        // has no count and shows its placeholder.
        replyToMe(me, 100, "顶");
        PersonMessage center = openMessageCenter();
        assertEquals("99+", text(center, R.id.person_message_at_count));
        assertEquals(View.GONE, center.findViewById(R.id.person_message_tran_count).getVisibility());
        assertEquals("暂无该类消息", text(center, R.id.person_message_tran_content));

        // Tapping a row hides its badge on the spot, and the category list opens with AT_CAT as
        // its type.
        center.findViewById(R.id.person_message_at_container).performClick();
        assertEquals(View.GONE, center.findViewById(R.id.person_message_at_count).getVisibility());
        Intent details = MeSetup.nextStarted(center);
        assertEquals(PersonMessageDetails.AT_CAT, details.getIntExtra(PersonMessageDetails.INTENT_TYPE, -1));
    }

    /** A refused hint request (the session expired) leaves the three rows hidden. */
    @Test
    public void messageCenterRefused() {
        UserBean me = MeSetup.loggedInMember();
        // Changing the token on the in-memory user makes the hint request fail as an expired
        // session.
        me.setToken("expired");
        // Opened directly instead of from the Me tab, and with no visible change to wait for, the
        // test settles for a fixed 800 instead.
        PersonMessage center = AppTestSupport.open(PersonMessage.class, null);
        AppTestSupport.settle(800);
        assertEquals(View.GONE, center.findViewById(R.id.person_message_tran_container).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.person_message_at_container).getVisibility());
    }

    /**
     * A row opens its category: 交易消息 lists catid 1 (and the server marks it read),
     * @我 shows the 回复我的 / 我回复的 tabs; a tap opens the post.
     */
    @Test
    public void messagesByCategory() throws Exception {
        UserBean me = MeSetup.loggedInMember();
        claimRedPacket(me);
        String bid = replyToMe(me, 1, "前低下方两个点");
        PersonMessage center = openMessageCenter();

        center.findViewById(R.id.person_message_tran_container).performClick();
        // follow is always called on the centre, because each row tap starts a new
        // PersonMessageDetails from it.
        PersonMessageDetails trade = AppTestSupport.follow(center, PersonMessageDetails.class);
        ListView tradeList = (ListView) trade.findViewById(R.id.person_message_detail_listview);
        waitForRows(tradeList, 1);
        assertEquals("红包到账", rowText(tradeList, 0, R.id.person_msgcenter_lv_item_title));
        assertEquals("红包「新手注册红包」8.00 元已领取", rowText(tradeList, 0, R.id.person_msgcenter_lv_item_system_content));
        // Unlike the centre's count, opening the trade list makes the server mark the message
        // read, so the server's deal count drops to 0.
        assertEquals(0, AppTestSupport.call("/?r=pushmsg/getHint&access_token=" + me.getToken(), null)
                .getJSONObject("item").getJSONObject("deal").getInt("count"));

        center.findViewById(R.id.person_message_remind_container).performClick();
        PersonMessageDetails remind = AppTestSupport.follow(center, PersonMessageDetails.class);
        ListView remindList = (ListView) remind.findViewById(R.id.person_message_detail_listview);
        waitForRows(remindList, 1);
        assertEquals("开市提醒", rowText(remindList, 0, R.id.person_msgcenter_lv_item_title));

        center.findViewById(R.id.person_message_at_container).performClick();
        PersonMessageDetails at = AppTestSupport.follow(center, PersonMessageDetails.class);
        // Only the @ category shows the tab bar between replies to me and my own replies.
        assertEquals(View.VISIBLE, at.findViewById(R.id.person_message_detail_tab).getVisibility());
        ListView toMe = (ListView) at.findViewById(R.id.person_message_detail_listview);
        waitForRows(toMe, 1);
        assertEquals("前低下方两个点", rowText(toMe, 0, R.id.person_message_at_item_content));
        // Clicks the first row with a freshly built row view and id 0; the started post must be
        // the one replyToMe commented on.
        toMe.performItemClick(toMe.getAdapter().getView(0, null, toMe), 0, 0);
        Intent post = MeSetup.nextStarted(at);
        assertEquals(ShowBillDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(bid, ((BillShowEntity) post.getSerializableExtra("bean")).getBid());

        // Switching to the second tab shows listview2 and hides the first list.
        at.findViewById(R.id.common_second_text).performClick();
        ListView mine = (ListView) at.findViewById(R.id.person_message_detail_listview2);
        waitForRows(mine, 1);
        // The second tab lists the member's own comment made in replyToMe.
        assertEquals("请问止损设在哪里?", rowText(mine, 0, R.id.person_message_at2_item_content));
        assertEquals(View.GONE, toMe.getVisibility());
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        post = MeSetup.nextStarted(at);
        assertEquals(bid, ((BillShowEntity) post.getSerializableExtra("bean")).getBid());
    }

    // ------------------------------------------------------------ red packets

    private static PersonHongBaoActivity openRedPackets() {
        RaltafenActivity main = MeSetup.meTab();
        main.findViewById(R.id.person_gitf_container).performClick();
        PersonHongBaoActivity page = AppTestSupport.follow(main, PersonHongBaoActivity.class);
        // The wait below needs the adapter to be set when it first runs, since it calls
        // getItemCount without a null check.
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.person_hongbao_recycler_view);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 4; // the header and 3 packets
            }
        });
        return page;
    }

    /** Lays the list out and returns the tips view of the first row whose tips read `tips`. */
    private static TextView tipsRow(RecyclerView list, String tips) {
        // Lays the list out 1080 by 3000 so that all rows exist as children. The layout is redone
        // on every call, so it sees rows rebound after a claim; it returns null when no row
        // matches.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.person_hongbao_tips);
            if (t != null && tips.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** The red packets list; tapping 点击领取 claims it on the server; 说明 opens the rules page. */
    @Test
    public void redPackets() {
        // This member comes from MoneyJobsSupport with an opened account, unlike the MeSetup
        // members in the other tests.
        MoneyJobsSupport.login(MoneyJobsSupport.openAccount(0));
        final UserBean me = RaltaFenApplication.getCurrentUser();
        PersonHongBaoActivity page = openRedPackets();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.person_hongbao_recycler_view);
        // One packet starts as claimable and another as not yet meeting its condition.
        TextView claim = tipsRow(list, "点击领取");
        assertNotNull(tipsRow(list, "未达到领取条件"));
        // The transfer runs before the tap; the claim is then confirmed by the toast and by the
        // row turning "已领取".
        MoneyJobsSupport.transfer(true, "1000");
        claim.performClick();
        AppTestSupport.waitForToast("提现申请已提交");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tipsRow(list, "已领取") != null;
            }
        });
        // A row still offers "点击领取" after the tapped one has changed, so the page does not mark
        // every packet claimed.
        assertNotNull(tipsRow(list, "点击领取"));
        JSONArray bags = AppTestSupport.call("/?r=redbag/get&access_token=" + me.getToken(), null).optJSONArray("list");
        int claimed = 0;
        for (int i = 0; i < bags.length(); i++) {
            // Status "2" counts as claimed; exactly one packet must have it on the server.
            if ("2".equals(bags.optJSONObject(i).optString("status"))) {
                claimed++;
            }
        }
        assertEquals(1, claimed);

        // The action bar's optional button opens the rules page in X5WebActivity with its own
        // address and title.
        page.findViewById(R.id.actionbar_title_optional_add_tv).performClick();
        Intent rules = MeSetup.nextStarted(page);
        assertEquals(X5WebActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals(ApiUrls.getHongBaoInstructionUrl(), rules.getStringExtra("uri"));
        assertEquals("红包说明", rules.getStringExtra("title"));
    }

    /** A claim the server refuses (already claimed elsewhere) still reloads the list with its real state. */
    @Test
    public void redPacketAlreadyClaimed() {
        final UserBean me = MeSetup.loggedInMember();
        PersonHongBaoActivity page = openRedPackets();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.person_hongbao_recycler_view);
        // Claims on the server after the list is shown, so the row still says "点击领取" while the
        // server will refuse the claim.
        claimRedPacket(me);
        tipsRow(list, "点击领取").performClick();
        // After the refusal the list reloads and shows the server's real state.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tipsRow(list, "已领取") != null;
            }
        });
    }

    /** Logged out while the list shows, tapping 点击领取 says to log in and leaves no loading dialog up. */
    @Test
    public void redPacketTappedAfterLogoutAsksToLogIn() {
        MeSetup.loggedInMember();
        PersonHongBaoActivity page = openRedPackets();
        TextView claim = tipsRow((RecyclerView) page.findViewById(R.id.person_hongbao_recycler_view), "点击领取");
        // Logs out after the list is bound, so the tapped row still offers a claim.
        RaltaFenApplication.logout();
        claim.performClick();
        assertEquals("还没有登录哟~！", AppTestSupport.toast());
        Dialog latest = ShadowDialog.getLatestDialog();
        // Fails only if the newest dialog is showing and contains the loading view
        // common_dialog_lcv.
        assertFalse(latest != null && latest.isShowing() && latest.findViewById(R.id.common_dialog_lcv) != null);
    }

    /** Logged out, 礼包 sends the user to log in. */
    @Test
    public void redPacketsNeedLogin() {
        // No member is logged in here, so the gift entry must start LoginActivity.
        RaltafenActivity main = MeSetup.meTab();
        main.findViewById(R.id.person_gitf_container).performClick();
        assertEquals(LoginActivity.class.getName(), MeSetup.nextStarted(main).getComponent().getClassName());
    }

    /** 推荐有礼 opens the referral page with the member's token and mobile; logged out, login. */
    @Test
    public void referFriend() {
        RaltafenActivity main = MeSetup.meTab();
        main.findViewById(R.id.person_content_item_tuijian).performClick();
        assertEquals(LoginActivity.class.getName(), MeSetup.nextStarted(main).getComponent().getClassName());

        UserBean me = MeSetup.loggedInMember();
        // The Me tab is opened again after logging in, so the entry reads the new user.
        main = MeSetup.meTab();
        main.findViewById(R.id.person_content_item_tuijian).performClick();
        Intent page = MeSetup.nextStarted(main);
        assertEquals(X5WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("推荐", page.getStringExtra("title"));
        String uri = page.getStringExtra("uri");
        // The address must be exactly what ApiUrls.jjrUrl builds from the member's token and
        // mobile.
        assertEquals(ApiUrls.jjrUrl(me.getToken(), me.getMobile()), uri);
        assertEquals(RaltaFenApplication.getCurrentUser(), me);
    }
}
