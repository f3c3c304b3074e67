/*
 * Robolectric tests drive the post screens as a member would: commenting and replying on another
 * member's post, publishing a post with a picture, and listing one's own posts. Each test checks
 * both the screen and what the server stored. A typical test publishes a post as another member,
 * opens the post list, logs a member in and opens the post's detail screen through BillJobsTest
 * helpers. send and pickImage are shared steps: send types into the detail input and taps send,
 * and pickImage answers the editor's album request with a small PNG file. Texts built from
 * System.nanoTime make each test's post unique, so it can be found among posts left by other
 * tests.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.BillShowEntity;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillDetailsActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillEditActivity;
import com.belrilix.raltafen.ui.activity.person.PersonDongTaiActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Investment posts: comment and reply, publish, my posts. */
@RunWith(RobolectricTestRunner.class)
public class BillWriteJobsTest {

    @Before
    public void setUp() {
        HomeJobsSupport.start();
    }

    /** Types into the detail screen's input and taps its button. */
    static void send(ShowBillDetailsActivity detail, String text) {
        // The click goes straight to the send button, so the login and blank-text checks that
        // blankCommentAndLoggedOutSend expects come from the screen itself.
        type(detail, R.id.h2_shared_details_input, text);
        detail.findViewById(R.id.h2_shared_details_send).performClick();
    }

    /** The first comment on a post is sent, shown in the list and counted. */
    @Test
    public void commentOnPost() throws Exception {
        // System.nanoTime makes the text unique, so openPost finds this post and no other.
        String text = "等评论的帖子 " + System.nanoTime();
        // The returned post id is what later reads this post's comments back from the server.
        String bid = HomeJobsSupport.publishAsOther(text);
        ShowBillActivity start = AppTestSupport.open(ShowBillActivity.class, null);
        // The member logs in before the detail screen opens, so the comment goes out under the
        // name 评论者 that the stored comment must carry.
        HomeJobsSupport.loggedInMember(start, "评论者");
        ShowBillDetailsActivity detail = BillJobsTest.openPost(text);
        // Waiting for zero comments first lets the initial load finish, so the later count of one
        // cannot be that load.
        BillJobsTest.comments(detail, 0);

        send(detail, "说得好");

        AppTestSupport.waitForToast("评论成功");
        ListView list = BillJobsTest.comments(detail, 1);
        // Child indices run one ahead of comment indices: comment 0 is child 1, just as
        // replyToComment taps child 2 for comment 1.
        assertEquals("说得好", AppTestSupport.text(list.getChildAt(1), R.id.h2_showbill_details_item_content));
        assertEquals("1", AppTestSupport.text(detail, R.id.h2_shared_details_tellcount));
        // Index 0 is the only stored comment; its info and member fields must match the typed text
        // and the logged-in name.
        JSONObject held = HomeJobsSupport.comments(bid).getJSONObject(0);
        assertEquals("说得好", held.getString("info"));
        assertEquals("评论者", held.getString("member"));
    }

    /** After the first comment on a post, the "no comments yet" footer gives way to the paging footer. */
    @Test
    public void firstCommentReplacesTheEmptyFooter() throws Exception {
        String text = "无人评论的帖子 " + System.nanoTime();
        HomeJobsSupport.publishAsOther(text);
        ShowBillActivity start = AppTestSupport.open(ShowBillActivity.class, null);
        HomeJobsSupport.loggedInMember(start, "首评者");
        ShowBillDetailsActivity detail = BillJobsTest.openPost(text);
        final ListView empty = BillJobsTest.comments(detail, 0);
        // The loading footer and the empty footer both count as one row: wait for the empty one.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is laid out again on each poll before searching, since the child rows
                // of a ListView can lag behind its adapter until a layout pass.
                HomeJobsSupport.layout(empty);
                return HomeJobsSupport.findText(empty, "暂无评论，快来抢沙发吧") != null;
            }
        });

        send(detail, "头一条");

        AppTestSupport.waitForToast("评论成功");
        ListView list = BillJobsTest.comments(detail, 1);
        assertEquals("头一条", AppTestSupport.text(list.getChildAt(1), R.id.h2_showbill_details_item_content));
        // A null result means the empty footer's text appears nowhere in the list after the first
        // comment.
        assertTrue(HomeJobsSupport.findText(list, "暂无评论，快来抢沙发吧") == null);
    }

    /** Tapping a comment sets an "@name:" reply, which the server files under that comment. */
    @Test
    public void replyToComment() throws Exception {
        String text = "等回复的帖子 " + System.nanoTime();
        String bid = HomeJobsSupport.publishAsOther(text);
        // Two earlier comments give a second comment to reply to, so the test can tell the reply
        // is filed under the tapped comment and not under the first.
        HomeJobsSupport.comment(HomeJobsSupport.otherMember(), bid, "第一条", null);
        HomeJobsSupport.comment(HomeJobsSupport.otherMember(), bid, "第二条", null);
        ShowBillActivity start = AppTestSupport.open(ShowBillActivity.class, null);
        HomeJobsSupport.loggedInMember(start, "回复者");
        ShowBillDetailsActivity detail = BillJobsTest.openPost(text);
        ListView list = BillJobsTest.comments(detail, 2);
        // This is the author of comment 1, the one tapped below; both the hint and the stored
        // receiver must name it.
        String author = HomeJobsSupport.comments(bid).getJSONObject(1).getString("member");

        BillJobsTest.tapRow(list, 2);
        // The "@name:" prefix goes into the hint, not the text, so the stored reply content is
        // just the typed 同意.
        assertEquals("@" + author + ":", ((EditText) detail.findViewById(R.id.h2_shared_details_input)).getHint().toString());
        send(detail, "同意");

        AppTestSupport.waitForToast("评论成功");
        JSONObject second = HomeJobsSupport.comments(bid).getJSONObject(1);
        // The reply sits in the tapped comment's message array, carrying content, sendMember and
        // receiverMember.
        JSONObject reply = second.getJSONArray("message").getJSONObject(0);
        assertEquals("同意", reply.getString("content"));
        assertEquals("回复者", reply.getString("sendMember"));
        assertEquals(author, reply.getString("receiverMember"));
        final ListView rows = list;
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HomeJobsSupport.layout(rows);
                // The nested reply list inside row 2 must become visible with an adapter count of
                // 2; the poll repeats until the reloaded comments are bound.
                ListView replies = (ListView) rows.getChildAt(2).findViewById(R.id.h2_showbill_details_item_lv);
                return replies.getVisibility() == View.VISIBLE && replies.getAdapter().getCount() == 2;
            }
        });
    }

    /** A blank comment is refused on the screen; logged out, sending asks to log in. */
    @Test
    public void blankCommentAndLoggedOutSend() throws Exception {
        String text = "空评论的帖子 " + System.nanoTime();
        String bid = HomeJobsSupport.publishAsOther(text);
        // No member is logged in yet, so the first send only checks the login prompt.
        ShowBillDetailsActivity detail = BillJobsTest.openPost(text);
        BillJobsTest.comments(detail, 0);
        send(detail, "还没登录");
        assertEquals("请先登录账户", ShadowToast.getTextOfLatestToast());

        HomeJobsSupport.loggedInMember(detail, "空白者");
        // A text of spaces only must count as blank and be refused.
        send(detail, "   ");

        assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
        // A short settle gives any request that either send might have started time to reach the
        // server, so zero stored comments shows that neither send went through.
        AppTestSupport.settle(300);
        assertEquals(0, HomeJobsSupport.comments(bid).length());
    }

    /** Picks a picture for the edit screen's tapped slot as the album would return it. */
    static void pickImage(ShowBillEditActivity edit, int slot) throws Exception {
        // The permission is granted before the tap, so the editor already holds it when the slot
        // is clicked.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(slot).performClick();
        // The tap must have started an activity for result with GET_CONTENT; its intent is reused
        // below so the result answers that request.
        ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("android.intent.action.GET_CONTENT", album.intent.getAction());
        // A 40 by 30 red bitmap is written as a PNG to a temp file, and that file's Uri becomes
        // the picked picture.
        File png = File.createTempFile("pick", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result goes back against the same intent with RESULT_OK and the file Uri as data.
        shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Idling the main looper for 300 ms lets the editor load the picture and update its slots
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** 晒单 "+" opens the editor; text and a picture are published and the list reloads with the post. */
    @Test
    public void publishPostWithPicture() throws Exception {
        ShowBillActivity posts = AppTestSupport.open(ShowBillActivity.class, null);
        String mobile = HomeJobsSupport.loggedInMember(posts, "发帖人");
        BillJobsTest.loaded(posts, R.id.h2_showbill_recyclerview);
        // The "+" button must start the editor for result with request code 2; that result is fed
        // back to the list later.
        posts.findViewById(R.id.actionbar_title_gift_img).performClick();
        ShadowActivity.IntentForResult open = shadowOf(posts).getNextStartedActivityForResult();
        assertEquals(2, open.requestCode);
        // The editor is built from the captured intent, so it receives whatever the list passed.
        ShowBillEditActivity edit = Robolectric.buildActivity(ShowBillEditActivity.class, open.intent).setup().get();
        final String text = "白银突破 " + System.nanoTime();
        type(edit, R.id.h2_showbill_edit_edit, text);
        // The counter shows the text length against 150; for example, a 24-character text shows
        // 24/150字.
        assertEquals(text.length() + "/150字", AppTestSupport.text(edit, R.id.h2_showbill_edit_count));
        pickImage(edit, R.id.h2_showbill_edit_img_frist);
        // Once the first slot holds a picture, the second slot becomes visible for another.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.h2_showbill_edit_img_second).getVisibility());

        edit.findViewById(R.id.h2_showbill_edit_release).performClick();
        AppTestSupport.waitForFinish(edit, 0);
        // Robolectric does not pass results between separately built activities, so the editor's
        // result code and intent are handed to the list by hand.
        shadowOf(posts).receiveResult(open.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        final ListView list = (ListView) posts.findViewById(R.id.h2_showbill_recyclerview);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Only BillShowEntity items are compared, because the adapter can hold items
                    // of other kinds.
                    if (list.getAdapter().getItem(i) instanceof BillShowEntity && text.equals(BillJobsTest.bill(list, i).getText())) return true;
                }
                return false;
            }
        });
        // showbill/my with the publisher's token lists their posts; entry 0 must be the new post,
        // with exactly one picture.
        JSONObject mine = new JSONObject(AppTestSupport.fetch("/?r=showbill/my&p=1&pagesize=20&access_token="
                + HomeJobsSupport.token(mobile, "secret1"), null)).getJSONArray("list").getJSONObject(0);
        assertEquals(text, mine.getString("text"));
        assertEquals(1, mine.getJSONArray("pic").length());
        String pic = mine.getJSONArray("pic").getString(0);
        // The picture URL is cut down to its path from /files/ onward and fetched from the test
        // server; non-empty content shows the upload was stored.
        assertTrue(AppTestSupport.fetch(pic.substring(pic.indexOf("/files/")), null).length() > 0);
    }

    /** An empty text is refused; a second post right after the first gets 请勿频繁发送; logged out "+" asks to log in. */
    @Test
    public void publishRulesEmptyTooSoonAndLoggedOut() throws Exception {
        ShowBillActivity posts = AppTestSupport.open(ShowBillActivity.class, null);
        // Logged out, the "+" button only shows the login toast.
        posts.findViewById(R.id.actionbar_title_gift_img).performClick();
        assertEquals("请先登录账户", ShadowToast.getTextOfLatestToast());

        HomeJobsSupport.loggedInMember(posts, "急性子");
        ShowBillEditActivity edit = AppTestSupport.open(ShowBillEditActivity.class, null);
        // Spaces only are refused as empty text, before any request is made.
        type(edit, R.id.h2_showbill_edit_edit, "  ");
        edit.findViewById(R.id.h2_showbill_edit_release).performClick();
        assertEquals("文本不能为空", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.h2_showbill_edit_edit, "第一条");
        edit.findViewById(R.id.h2_showbill_edit_release).performClick();
        AppTestSupport.waitForFinish(edit, 0);
        // After the first post is published and its editor finishes, a fresh editor sends again at
        // once and must be refused as too frequent.
        edit = AppTestSupport.open(ShowBillEditActivity.class, null);
        type(edit, R.id.h2_showbill_edit_edit, "第二条");
        edit.findViewById(R.id.h2_showbill_edit_release).performClick();

        AppTestSupport.waitForToast("请勿频繁发送消息!");
        // The refused editor must stay open.
        assertFalse(edit.isFinishing());
    }

    /** Me → 个人动态 lists only the member's own posts (showbill/my); its "+" opens the editor for result 33. */
    @Test
    public void myPostsFromMeTab() throws Exception {
        RaltafenActivity activity = HomeJobsSupport.home();
        activity.findViewById(R.id.raltafen_button_4).performClick();
        AppTestSupport.settle(100);
        activity.findViewById(R.id.person_content_item_dongtai).performClick();
        // Logged out, 个人动态 only prompts to log in.
        assertEquals("请先登录账户", ShadowToast.getTextOfLatestToast());
        String mobile = HomeJobsSupport.loggedInMember(activity, "我自己");
        String text = "我的第一条 " + System.nanoTime();
        // The member's own post is saved directly through showbill/save with their token. Another
        // member's post is then added, so the list has something to leave out.
        AppTestSupport.fetch("/?r=showbill/save&access_token=" + HomeJobsSupport.token(mobile, "secret1"),
                new JSONObject().put("text", text).toString());
        HomeJobsSupport.publishAsOther("别人的帖子 " + System.nanoTime());

        activity.findViewById(R.id.person_content_item_dongtai).performClick();
        PersonDongTaiActivity mine = AppTestSupport.follow(activity, PersonDongTaiActivity.class);

        ListView list = BillJobsTest.loaded(mine, R.id.h2_content_showbill_listview);
        // Header and footer views are subtracted from the adapter count, leaving exactly one data
        // row; the other member's post must not be listed.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(text, BillJobsTest.bill(list, 0).getText());
        assertEquals("我自己", AppTestSupport.text(list.getChildAt(0), R.id.h2_shared_item_name));
        mine.findViewById(R.id.actionbar_title_gift_img).performClick();
        // On this screen "+" starts the editor with request code 33, not the 2 used by the post
        // list.
        assertEquals(33, shadowOf(mine).getNextStartedActivityForResult().requestCode);
    }
}
