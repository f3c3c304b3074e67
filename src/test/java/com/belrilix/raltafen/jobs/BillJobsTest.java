package com.belrilix.raltafen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.BillShowEntity;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillActivity;
import com.belrilix.raltafen.ui.activity.home.ShowBillDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** Investment posts, jobs 16-21: browse, like, view, comment and reply, publish, my posts. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

    @Before
    public void setUp() {
        HomeJobsSupport.start();
    }

    private static RaltafenActivity home() {
        return Robolectric.buildActivity(RaltafenActivity.class).setup().get();
    }

    /** Waits until the list shows at least one row and returns it laid out. */
    static ListView loaded(Activity activity, int id) {
        final ListView list = (ListView) activity.findViewById(id);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0
                        && list.getAdapter().getItem(0) instanceof BillShowEntity;
            }
        });
        HomeJobsSupport.layout(list);
        return list;
    }

    static BillShowEntity bill(ListView list, int position) {
        return (BillShowEntity) list.getAdapter().getItem(position);
    }

    /** Taps a row as the user does. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
    }

    /** Job 16: the 晒单 tile opens the post list; a tapped post opens its detail, whose return updates the row. */
    @Test
    public void browsePostsFromTileAndDetailUpdatesRow() {
        RaltafenActivity activity = home();
        activity.findViewById(R.id.h2_showbill_container).performClick();
        ShowBillActivity posts = AppTestSupport.follow(activity, ShowBillActivity.class);
        ListView list = loaded(posts, R.id.h2_showbill_recyclerview);
        assertEquals("1", bill(list, 0).getTop());
        assertEquals(bill(list, 0).getText(),
                ((TextView) list.getChildAt(0).findViewById(R.id.h2_shared_item_content)).getText().toString());
        int hits = Integer.parseInt(bill(list, 1).getHits());

        tapRow(list, 1);
        ShadowActivity.IntentForResult open = shadowOf(posts).getNextStartedActivityForResult();
        assertEquals(1, open.requestCode);
        ShowBillDetailsActivity detail = Robolectric.buildActivity(ShowBillDetailsActivity.class, open.intent).setup().get();
        detail.findViewById(R.id.actionbar_back_image).performClick();
        shadowOf(posts).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        assertEquals(String.valueOf(hits + 1), bill(list, 1).getHits());
        HomeJobsSupport.layout(list);
        assertEquals(String.valueOf(hits + 1),
                ((TextView) list.getChildAt(1).findViewById(R.id.h2_shared_item_hitscount)).getText().toString());
    }

    /** Job 16: Home tab 1 lists posts with the member's own likes once logged in, and a detail's return updates the row. */
    @Test
    public void homePostsFollowLoginAndDetailResult() throws Exception {
        ActivityController<RaltafenActivity> screen = Robolectric.buildActivity(RaltafenActivity.class).setup();
        RaltafenActivity activity = screen.get();
        ListView list = loaded(activity, R.id.h2_content_showbill_listview2);
        final String bid = bill(list, 1).getBid();
        String mobile = HomeJobsSupport.loggedInMember(activity, "首页读者");
        HomeJobsSupport.call("POST", "/?r=likes/add&access_token=" + HomeJobsSupport.token(mobile, "secret1"),
                "{\"itemid\":\"" + bid + "\",\"model\":\"showbill\"}");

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
        BillShowEntity returned = (BillShowEntity) open.intent.getSerializableExtra("bean");
        returned.setReplies("99");
        shadowOf(activity).receiveResult(open.intent, 1, new Intent().putExtra("hasChange", returned));

        assertEquals("99", bill(list, 1).getReplies());
    }
}
