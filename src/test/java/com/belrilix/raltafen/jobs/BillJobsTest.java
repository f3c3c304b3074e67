/*
 * Drives the post screens and the home tab's post list under Robolectric against the test server,
 * checking rows, counts and toasts against what the server returns. The static helpers wait for a
 * list's rows, read a row's BillShowEntity, tap rows as a user would, open a post's detail by its
 * text and wait for its comments. The list's started-for-result intent is read back and a detail
 * screen is built from it by hand. Its result is then handed to the list with receiveResult.
 * Server data is arranged directly through fetch and the HomeJobsSupport helpers, without a
 * screen.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.BillShowEntity;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.home.ImageZoomActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Investment posts: browse, like, view, comment and reply, publish, my posts. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

    @Before
    public void setUp() {
        HomeJobsSupport.start();
    }

    /** Waits until the list shows at least one row and returns it laid out. */
    static ListView loaded(Activity activity, int id) {
        // Waits for at least one BillShowEntity row, so tests reading later rows rely on the
        // server listing enough posts.
        return HomeJobsSupport.loaded((ListView) activity.findViewById(id), BillShowEntity.class, 1);
    }

    static BillShowEntity bill(ListView list, int position) {
        // The cast fails on a row that holds no post, which is why openPost checks with instanceof
        // first.
        return (BillShowEntity) list.getAdapter().getItem(position);
    }

    /** Taps a row as the user does. */
    static void tapRow(ListView list, int position) {
        // getChildAt counts only rows on screen, so the adapter position is shifted by the first
        // visible one: position 5 with position 3 at the top taps child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
    }

    /** The 晒单 tile opens the post list; a tapped post opens its detail, whose return updates the row. */
    @Test
    public void browsePostsFromTileAndDetailUpdatesRow() {
        RaltafenActivity activity = HomeJobsSupport.home();
        activity.findViewById(R.id.h2_showbill_container).performClick();
        ShowBillActivity posts = AppTestSupport.follow(activity, ShowBillActivity.class);
        ListView list = loaded(posts, R.id.h2_showbill_recyclerview);
        // Row 0 is the pinned post, marked by a top value of "1".
        assertEquals("1", bill(list, 0).getTop());
        assertEquals(bill(list, 0).getText(),
                ((TextView) list.getChildAt(0).findViewById(R.id.h2_shared_item_content)).getText().toString());
        // The view count before the detail is opened, so the increase from the visit can be
        // checked.
        int hits = Integer.parseInt(bill(list, 1).getHits());

        tapRow(list, 1);
        // The row starts the detail for a result with request code 1. Robolectric does not launch
        // it, so the test builds the detail from that intent.
        ShadowActivity.IntentForResult open = shadowOf(posts).getNextStartedActivityForResult();
        assertEquals(1, open.requestCode);
        ShowBillDetailsActivity detail = Robolectric.buildActivity(ShowBillDetailsActivity.class, open.intent).setup().get();
        // Going back sets the detail's result, which carries the post with its view counted, and
        // the list takes the new count from it.
        detail.findViewById(R.id.actionbar_back_image).performClick();
        shadowOf(posts).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        assertEquals(String.valueOf(hits + 1), bill(list, 1).getHits());
        // The row's view is rebound only on a new layout pass, so the shown text is read after it.
        HomeJobsSupport.layout(list);
        assertEquals(String.valueOf(hits + 1),
                ((TextView) list.getChildAt(1).findViewById(R.id.h2_shared_item_hitscount)).getText().toString());
    }

    /** Home tab 1 lists posts with the member's own likes once logged in, and a detail's return updates the row. */
    @Test
    public void homePostsFollowLoginAndDetailResult() throws Exception {
        ActivityController<RaltafenActivity> screen = Robolectric.buildActivity(RaltafenActivity.class).setup();
        RaltafenActivity activity = screen.get();
        ListView list = loaded(activity, R.id.h2_content_showbill_listview2);
        final String bid = bill(list, 1).getBid();
        // Logs a member in from the home screen; the list already loaded holds no likes of this
        // member.
        String mobile = HomeJobsSupport.loggedInMember(activity, "首页读者");
        // The like is added straight through the server API, so the app only learns of it when it
        // loads the list again.
        AppTestSupport.fetch("/?r=likes/add&access_token=" + HomeJobsSupport.token(mobile, "secret1"),
                "{\"itemid\":\"" + bid + "\",\"model\":\"showbill\"}");

        // Pausing and resuming as on return from the login screen makes the home tab reload its
        // posts with the member's token.
        screen.pause().resume(); // back from the login screen
        final ListView rows = list;
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() > 1 && "1".equals(bill(rows, 1).getIflike());
            }
        });

        HomeJobsSupport.layout(list);
        tapRow(list, 1);
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(open);
        // The test changes the post the list handed out and returns it as "hasChange" with result
        // code 1, as a detail screen would. The list puts it in the row.
        BillShowEntity returned = (BillShowEntity) open.intent.getSerializableExtra("bean");
        returned.setReplies("99");
        shadowOf(activity).receiveResult(open.intent, 1, new Intent().putExtra("hasChange", returned));

        assertEquals("99", bill(list, 1).getReplies());
    }

    /** The post as the server lists it to a member now (showbill/get with the member's token). */
    static JSONObject serverBill(String mobile, String bid) throws Exception {
        // One page of up to 100 posts is fetched with the member's token, so the member's own like
        // flag is included. An absent post fails the test.
        JSONArray list = new JSONObject(AppTestSupport.fetch("/?r=showbill/get&p=1&pagesize=100&access_token="
                + HomeJobsSupport.token(mobile, "secret1"), null)).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("bid").equals(bid)) return list.getJSONObject(i);
        }
        throw new AssertionError("no post " + bid);
    }

    /** A logged-in member likes a post from its row; the row and the server count the like. */
    @Test
    public void likePostFromList() throws Exception {
        ShowBillActivity posts = AppTestSupport.open(ShowBillActivity.class, null);
        String mobile = HomeJobsSupport.loggedInMember(posts, "点赞者");
        // Opened again after login so the new list loads with the member's token.
        posts = AppTestSupport.open(ShowBillActivity.class, null);
        ListView list = loaded(posts, R.id.h2_showbill_recyclerview);
        BillShowEntity row = bill(list, 2);
        int likes = Integer.parseInt(row.getLikes());

        // Taps the like area of the third row.
        list.getChildAt(2).findViewById(R.id.h2_shared_item_zan_ctn).performClick();

        waitForToast("点赞成功");
        assertEquals(String.valueOf(likes + 1), bill(list, 2).getLikes());
        HomeJobsSupport.layout(list);
        assertEquals(String.valueOf(likes + 1),
                ((TextView) list.getChildAt(2).findViewById(R.id.h2_shared_item_zancount)).getText().toString());
        // The server's count and its like flag for this member agree with the row.
        JSONObject held = serverBill(mobile, row.getBid());
        assertEquals(String.valueOf(likes + 1), held.getString("likes"));
        assertEquals("1", held.getString("iflike"));
    }

    /** On the detail screen a second like of the same post is refused (35010), and logged out asks to log in. */
    @Test
    public void likeTwiceOnDetailAndLoggedOut() throws Exception {
        ShowBillActivity posts = AppTestSupport.open(ShowBillActivity.class, null);
        ListView list = loaded(posts, R.id.h2_showbill_recyclerview);
        // The detail is built from a hand-made intent rather than by tapping, so the same intent
        // can build it again after login.
        Intent open = new Intent(posts, ShowBillDetailsActivity.class).putExtra("bean", bill(list, 1));
        ShowBillDetailsActivity detail = Robolectric.buildActivity(ShowBillDetailsActivity.class, open).setup().get();
        detail.findViewById(R.id.h2_shared_details_zan_container).performClick();
        // When logged out, the like asks the user to log in first.
        assertEquals("请先登录账户", ShadowToast.getTextOfLatestToast());

        String mobile = HomeJobsSupport.loggedInMember(posts, "再赞一次");
        // The first like is added through the API, so the tap below is the second.
        AppTestSupport.fetch("/?r=likes/add&access_token=" + HomeJobsSupport.token(mobile, "secret1"),
                "{\"itemid\":\"" + bill(list, 1).getBid() + "\",\"model\":\"showbill\"}");
        detail = Robolectric.buildActivity(ShowBillDetailsActivity.class, open).setup().get();
        detail.findViewById(R.id.h2_shared_details_zan_container).performClick();

        // The server refuses the repeat like, and the detail count stays equal to the list's
        // count, unchanged since the list loaded.
        waitForToast("你已经点过赞咯!");
        assertEquals(bill(list, 1).getLikes(), AppTestSupport.text(detail.getWindow().getDecorView(),
                R.id.h2_shared_details_zancount));
    }

    /** Opens the detail screen of a post as ShowBillActivity does for the row with this text. */
    static ShowBillDetailsActivity openPost(String text) {
        ShowBillActivity posts = AppTestSupport.open(ShowBillActivity.class, null);
        ListView list = loaded(posts, R.id.h2_showbill_recyclerview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BillShowEntity && text.equals(bill(list, i).getText())) {
                // Selecting the row scrolls it onto the screen, so tapRow finds a child view for
                // it after layout.
                list.setSelection(i);
                HomeJobsSupport.layout(list);
                tapRow(list, i);
                return AppTestSupport.follow(posts, ShowBillDetailsActivity.class);
            }
        }
        throw new AssertionError("no post " + text);
    }

    /** Waits until the detail screen lists this many comments; returns the list. */
    static ListView comments(ShowBillDetailsActivity detail, final int count) {
        final ListView list = (ListView) detail.findViewById(R.id.h2_shared_details_lv);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The comment list holds two rows besides the comments, so one comment means three
                // adapter items.
                return list.getAdapter() != null && list.getAdapter().getCount() == count + 2;
            }
        });
        HomeJobsSupport.layout(list);
        return list;
    }

    /**
     * The pinned post's text starts with this.
     */
    private static final String PINNED = "今天白银多单止盈出局";

    /** Opening a post counts the view, shows the viewers, the comments with replies, and zooms an image. */
    @Test
    public void viewPostWithViewersCommentsAndImages() throws Exception {
        ShowBillActivity start = AppTestSupport.open(ShowBillActivity.class, null);
        // Logging in first makes this member one of the post's viewers.
        HomeJobsSupport.loggedInMember(start, "看帖人");
        String text = null;
        ListView feed = loaded(start, R.id.h2_showbill_recyclerview);
        text = bill(feed, 0).getText();
        assertTrue(text.startsWith(PINNED));
        String bid = bill(feed, 0).getBid();

        ShowBillDetailsActivity detail = openPost(text);
        // Waits for as many comments as the server holds for the post.
        ListView list = comments(detail, HomeJobsSupport.comments(bid).length());
        final View header = detail.getWindow().getDecorView();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The viewer's name appears with its middle character masked once the viewers
                // request returns.
                return HomeJobsSupport.findText(header, "看***人") != null;
            }
        });
        JSONObject viewers = new JSONObject(AppTestSupport.fetch("/?r=views/list&model=2&vid=" + bid, null));
        assertEquals("看帖人", viewers.getJSONArray("clist").getJSONObject(0).getString("member"));
        // The total viewer count from the server is shown next to the names.
        assertNotNull(HomeJobsSupport.findText(header, "等 " + viewers.getString("nums") + " 人看过"));
        JSONObject first = HomeJobsSupport.comments(bid).getJSONObject(0);
        final ListView shown = list;
        // Row 0 of the list is not a comment, so the wait lasts until at least one comment row is
        // laid out.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HomeJobsSupport.layout(shown);
                return shown.getChildCount() > 1;
            }
        });
        View row = list.getChildAt(1);
        assertEquals(first.getString("info"), AppTestSupport.text(row, R.id.h2_showbill_details_item_content));
        ListView replies = (ListView) row.findViewById(R.id.h2_showbill_details_item_lv);
        // The reply list has one row besides the replies, the same extra row counted in
        // moreRepliesLoadOnDemand.
        assertEquals(first.getJSONArray("message").length(), replies.getAdapter().getCount() - 1);

        // Tapping the first picture opens the zoom screen with all of the post's pictures, two for
        // this post.
        detail.findViewById(R.id.h2_shared_details_image1).performClick();

        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        java.util.List<?> pics = (java.util.List<?>) zoom.getSerializableExtra("picuri");
        assertEquals(2, pics.size());
        ImageZoomActivity images = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get();
        assertEquals(2, ((android.support.v4.view.ViewPager) images.findViewById(R.id.h2_showbill_details_zoom_vp))
                .getAdapter().getCount());
    }

    /** The picture viewer is pinched before its picture has arrived and then redraws. */
    @Test
    public void pinchInThePictureViewerBeforeThePictureArrives() {
        Intent zoom = new Intent(RaltaFenApplication.getApplication(), ImageZoomActivity.class);
        // One picture from the test server. The gestures below reach the view before it has been
        // downloaded.
        zoom.putExtra("picuri", new java.util.ArrayList<String>(java.util.Arrays.asList(
                AppTestSupport.SERVER.url() + "/img/ware_AG.png")));
        ImageZoomActivity images = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get();
        View root = images.getWindow().getDecorView();
        HomeJobsSupport.layout(root);
        View picture = ((android.view.ViewGroup) images.findViewById(R.id.h2_showbill_details_zoom_vp)).getChildAt(0);

        long down = android.os.SystemClock.uptimeMillis();
        // Two pointers with ids 0 and 1: the first goes down at x 500, the second at 600, then
        // both spread to 450 and 650, a pinch outward.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        float[][] xs = {{500f}, {500f, 600f}, {450f, 650f}};
        // The pointer index is shifted into the action so the second down names index 1.
        int[] actions = {MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs[i].length];
            for (int f = 0; f < at.length; f++) {
                at[f] = new MotionEvent.PointerCoords();
                at[f].x = xs[i][f];
                at[f].y = 800f;
            }
            // Every event shares one down time and comes 10 ms after the previous one. Each is
            // recycled once dispatched.
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, actions[i], at.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
            picture.dispatchTouchEvent(event);
            event.recycle();
        }
        // Drawing the whole window after the pinch runs the redraw. The test passes if no step
        // throws and the screen stays open.
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920,
                android.graphics.Bitmap.Config.ARGB_8888)));

        assertFalse(images.isFinishing());
    }

    /** A comment shows its first 3 replies; tapping "more" loads the rest through comment/getSonComment. */
    @Test
    public void moreRepliesLoadOnDemand() throws Exception {
        // nanoTime makes the text unique, so openPost finds this post and not one an earlier test
        // published.
        String text = "五条回复的帖子 " + System.nanoTime();
        String bid = HomeJobsSupport.publishAsOther(text);
        String token = HomeJobsSupport.otherMember();
        HomeJobsSupport.comment(token, bid, "第一条评论", null);
        String commentId = HomeJobsSupport.comments(bid).getJSONObject(0).getString("id");
        // Another member comments once, then adds five replies to that comment by its id.
        for (int i = 1; i <= 5; i++) HomeJobsSupport.comment(token, bid, "回复" + i, commentId);

        ShowBillDetailsActivity detail = openPost(text);
        ListView list = comments(detail, 1);
        final ListView replies = (ListView) list.getChildAt(1).findViewById(R.id.h2_showbill_details_item_lv);
        // Only three replies show at first, plus the row that loads more.
        assertEquals(3 + 1, replies.getAdapter().getCount());
        HomeJobsSupport.layout(replies);
        // Position 3 is the row after the three replies, the one that loads the rest.
        replies.performItemClick(replies.getChildAt(3), 3, 0);

        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reply list is looked up again from the root on each poll, since the comment
                // rows may be rebuilt when the rest arrive. The wait ends when all five replies
                // and the extra row show.
                ListView now = (ListView) ((ListView) replies.getRootView().findViewById(R.id.h2_shared_details_lv))
                        .getChildAt(1).findViewById(R.id.h2_showbill_details_item_lv);
                HomeJobsSupport.layout(now.getRootView());
                return now.getAdapter().getCount() == 5 + 1;
            }
        });
    }
}
