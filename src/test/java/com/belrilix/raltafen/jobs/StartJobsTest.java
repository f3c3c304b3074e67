/*
 * Robolectric tests that drive the splash, the three-page guide, the main screen's five tab
 * buttons and the watchlist overlay through the real activities. Timing runs on the paused main
 * looper, which the tests move on by set durations instead of waiting in real time. The
 * guide-or-main choice, the downloaded splash picture and the dismissed overlay each persist from
 * one activity instance to the next within a test. The helpers settle the looper before reading
 * views, so pending layout and fragment transactions have already run.
 */
package com.belrilix.raltafen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.ui.activity.GuideActivity;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.SplashActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.fragment.DiscoveryFragment;
import com.belrilix.raltafen.ui.fragment.HomeFragment;
import com.belrilix.raltafen.ui.fragment.OptionalFragment;
import com.belrilix.raltafen.ui.fragment.PersonFragment;
import com.belrilix.raltafen.ui.activity.person.login.LoginActivity;
import com.belrilix.raltafen.ui.activity.person.login.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The start, the first-run intro, the main tabs and the first-visit overlays. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private static SplashActivity splashFor3Seconds() {
        SplashActivity splash = AppTestSupport.open(SplashActivity.class, null);
        // Moving the paused clock on 3 s runs every main-looper task due in that span, so the
        // splash's timed hand-off has fired before the caller checks which activity followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void splashOpensTheGuideOnTheFirstLaunchAndTheMainScreenAfter() {
        // The first launch in a test goes to the guide and finishes the splash, as the assertions
        // below require.
        SplashActivity first = splashFor3Seconds();
        assertEquals(View.VISIBLE, first.findViewById(R.id.launcher_image).getVisibility());
        AppTestSupport.follow(first, GuideActivity.class);
        assertTrue(first.isFinishing());

        // A second splash in the same test reaches the main screen, so the first launch must have
        // left a mark that outlives its activity.
        SplashActivity second = splashFor3Seconds();
        AppTestSupport.follow(second, RaltafenActivity.class);
    }

    @Test
    public void splashOnWifiFetchesTheAdWhichTheNextLaunchShowsAndOpensOnTap() {
        Context app = RaltaFenApplication.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network puts the splash on the path that downloads the start picture.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final File ad = new File(app.getExternalFilesDir("images"), "splash.jpg");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // File.length is 0 for a missing file, so this wait covers both the file not yet existing
        // and it still being empty.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ad.length() > 0;
            }
        });

        // The next launch shows the saved picture; a tap on it opens the web page with the extra
        // "back" set to 1.
        SplashActivity next = AppTestSupport.open(SplashActivity.class, null);
        next.findViewById(R.id.splash_layout).performClick();
        X5WebActivity page = AppTestSupport.follow(next, X5WebActivity.class);
        assertEquals(1, page.getIntent().getIntExtra("back", 0));
        // The expected address is read from the server's startpic route, the same source the
        // splash used for its link.
        String url = AppTestSupport.call("/?r=app/startpic", null).optJSONObject("res").optString("url");
        assertEquals(url, page.getIntent().getStringExtra("uri"));
    }

    @Test
    public void guideLastPageButtonsOpenTheMainScreenWhichOpensLoginOrRegister() {
        GuideActivity guide = AppTestSupport.open(GuideActivity.class, null);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        // The guide has three pages, so index 2 is the last one, which holds the login and
        // register buttons.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        lastPageButton(pager, R.id.guide_login).performClick();
        RaltafenActivity main = AppTestSupport.follow(guide, RaltafenActivity.class);
        // The "guide" extra tells the main screen to continue straight on to the login screen.
        assertEquals("login", main.getIntent().getStringExtra("guide"));
        AppTestSupport.follow(main, LoginActivity.class);

        GuideActivity again = AppTestSupport.open(GuideActivity.class, null);
        ViewPager againPager = (ViewPager) again.findViewById(R.id.guide_viewpager);
        againPager.setCurrentItem(2);
        lastPageButton(againPager, R.id.guide_register).performClick();
        // Done again from a fresh guide, the register button leads through the main screen to
        // registration instead.
        AppTestSupport.follow(AppTestSupport.follow(again, RaltafenActivity.class), RegisterActivity.class);
    }

    @Test
    public void eachTabShowsItsScreenAndASecondBackWithinTwoSecondsEndsTheApp() {
        RaltafenActivity main = AppTestSupport.open(RaltafenActivity.class, null);
        assertTrue(visible(main, HomeFragment.class));
        // Button 1 shows the watchlist, 3 discovery and 4 the person page; button 0 is the home
        // tab shown at start.
        main.findViewById(R.id.raltafen_button_1).performClick();
        assertTrue(visible(main, OptionalFragment.class));
        main.findViewById(R.id.raltafen_button_3).performClick();
        assertTrue(visible(main, DiscoveryFragment.class));
        main.findViewById(R.id.raltafen_button_4).performClick();
        assertTrue(visible(main, PersonFragment.class));
        // Trade with no user asks for a login first.
        main.findViewById(R.id.raltafen_button_2).performClick();
        AppTestSupport.follow(main, LoginActivity.class);

        // Clearing the kill record makes wasKilled reflect only the back presses below.
        ShadowProcess.clearKilledProcesses();
        // Five seconds on the clock put the first back press well past any earlier time, so it
        // counts as a first press and must not end the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!ShadowProcess.wasKilled(Process.myPid()));
        // No time passes between the two presses, so the second falls within two seconds and kills
        // the process.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theWatchlistOverlayShowsOnTheFirstVisitOnlyAndATapHidesIt() {
        RaltafenActivity main = AppTestSupport.open(RaltafenActivity.class, null);
        // The overlay is looked up before any tab is tapped, so it lives in the activity's own
        // layout.
        View overlay = main.findViewById(R.id.guide_tishi_container);
        main.findViewById(R.id.raltafen_button_1).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        main.findViewById(R.id.guide_tishi_xx).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        // Leaving the tab and coming back must not bring the overlay back once it has been closed.
        main.findViewById(R.id.raltafen_button_0).performClick();
        main.findViewById(R.id.raltafen_button_1).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // A new main screen also keeps it hidden, so closing it is stored beyond the activity
        // instance.
        RaltafenActivity later = AppTestSupport.open(RaltafenActivity.class, null);
        later.findViewById(R.id.raltafen_button_1).performClick();
        assertEquals(View.GONE, later.findViewById(R.id.guide_tishi_container).getVisibility());
    }

    /**
     * The ViewPager keeps neighbouring pages as children in no fixed order, so the button is taken
     * from whichever child actually shows it after the pager has settled.
     */
    private static View lastPageButton(ViewPager pager, int id) {
        AppTestSupport.settle(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(id);
            if (button.isShown()) {
                return button;
            }
        }
        throw new AssertionError("no button shown");
    }

    /**
     * Tabs are switched by hiding and showing fragments, so a tab counts as visible only when its
     * fragment is added and not hidden; an absent fragment gives false.
     */
    private static boolean visible(RaltafenActivity main, Class<?> type) {
        AppTestSupport.settle(0);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.isAdded() && !f.isHidden();
            }
        }
        return false;
    }
}
