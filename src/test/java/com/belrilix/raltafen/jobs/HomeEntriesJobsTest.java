/*
 * Robolectric tests cover the entries of the Home screen against the in-process server. The live
 * icon follows the server's live flag, and a tap opens the stream URL with the member's token or,
 * when logged out, without one. The beginner, about and help entries open X5WebActivity with
 * portal URLs. Pulling to refresh reloads the posts list so that a post published meanwhile
 * appears. setUp starts each test logged out; the test that needs a member logs one in after Home
 * is open.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.jobs.HomeJobsSupport.home;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.bean.BillShowEntity;
import com.belrilix.raltafen.widget.PtrFrameLayout;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Home screen: live broadcast, info pages, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesJobsTest {

    @Before
    public void setUp() {
        // Points the app at the stub server and logs out, so each test begins with no member.
        HomeJobsSupport.start();
    }

    /** Opens Home and waits until the live icon shows the given picture. */
    private RaltafenActivity homeWithLiveIcon(final int picture) {
        // The live state comes from a server call, so the helper polls until the icon's drawable
        // was created from the expected mipmap resource.
        RaltafenActivity activity = home();
        final ImageView icon = (ImageView) activity.findViewById(R.id.h2_live_image);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == picture;
            }
        });
        return activity;
    }

    /** The live icon follows app/islive; a tap opens the stream with the member's token. */
    @Test
    public void liveIconFollowsServerAndOpensStream() throws Exception {
        // The finally block sets the flag back to false even when an assertion fails, as the
        // server is a shared static.
        HomeJobsSupport.store().setLive(true);
        try {
            RaltafenActivity activity = homeWithLiveIcon(R.mipmap.h2_access_shipin_living);
            // Logs a member in after Home is open; the stream URL must carry the current user's
            // token.
            HomeJobsSupport.loggedInMember(activity, "看直播");

            activity.findViewById(R.id.h2_live_container).performClick();

            assertEquals("http://stream.example/?token=" + RaltaFenApplication.getCurrentUser().getToken(),
                    shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
        } finally {
            HomeJobsSupport.store().setLive(false);
        }
    }

    /** Off the air the icon is the plain one and a logged-out tap opens the stream without a token. */
    @Test
    public void liveIconOffAirAndLoggedOutStream() {
        // Without setLive(true) the icon settles on the off-air picture.
        RaltafenActivity activity = homeWithLiveIcon(R.mipmap.h2_access_shipin);

        activity.findViewById(R.id.h2_live_container).performClick();

        // With no member logged in, the URL has no token parameter.
        assertEquals("http://stream.example/", shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
    }

    /** Home 新手进阶 and 关于, and Me 帮助中心, open their pages in the web screen. */
    @Test
    public void infoPagesOpenInWebScreen() {
        RaltafenActivity activity = home();
        // getNextStartedActivity removes each intent as it is read, so each call returns the
        // intent from the click just before it.
        activity.findViewById(R.id.h2_beginner_container).performClick();
        Intent beginner = shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.h2_about_contianer).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        // Switches to the Me tab; settle(100) lets that tab's views appear before the help item is
        // clicked.
        activity.findViewById(R.id.raltafen_button_4).performClick();
        AppTestSupport.settle(100);
        activity.findViewById(R.id.person_content_item_help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();

        assertEquals(X5WebActivity.class.getName(), beginner.getComponent().getClassName());
        assertEquals("http://portal.example/?r=show/xinshoujj", beginner.getStringExtra("uri"));
        assertEquals("http://portal.example/?r=show/about", about.getStringExtra("uri"));
        assertEquals("http://portal.example/?r=helpcenter", help.getStringExtra("uri"));
    }

    /** Pulling Home reloads the posts tab, showing a post published meanwhile, then closes. */
    @Test
    public void pullToRefreshReloadsPosts() throws Exception {
        RaltafenActivity activity = home();
        final ListView posts = (ListView) activity.findViewById(R.id.h2_content_showbill_listview2);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posts.getAdapter() != null && posts.getAdapter().getCount() > 0;
            }
        });
        // nanoTime makes the text unique, so the match below finds only this test's post.
        final String text = "刷新后出现 " + System.nanoTime();
        // Another member publishes after the list has loaded, so only a reload can show this post.
        HomeJobsSupport.publishAsOther(text);
        PtrFrameLayout ptr = (PtrFrameLayout) activity.findViewById(R.id.h2_ptr);

        // The header is the layout's first child; its first child's visibility shows the refresh
        // running, and its second child holds the title text.
        ViewGroup header = (ViewGroup) ptr.getChildAt(0);
        TextView title = (TextView) ((ViewGroup) header.getChildAt(1)).getChildAt(0);
        // autoRefresh starts a refresh as if pulled, and the title changes to the refreshing text
        // at once.
        ptr.autoRefresh();
        assertEquals("正在刷新...", title.getText().toString());
        assertEquals(View.VISIBLE, header.getChildAt(0).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans all items, as the new post need not be first in the list.
                for (int i = 0; i < posts.getAdapter().getCount(); i++) {
                    Object item = posts.getAdapter().getItem(i);
                    if (item instanceof BillShowEntity && text.equals(((BillShowEntity) item).getText())) return true;
                }
                return false;
            }
        });
        // Another second lets the header close, after which its first child is invisible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.INVISIBLE, header.getChildAt(0).getVisibility());
    }
}
