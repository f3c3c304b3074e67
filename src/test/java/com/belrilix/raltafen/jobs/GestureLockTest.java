/*
 * Robolectric tests drive the trade tab's gesture lock through the app's screens against the
 * in-process stub server, then check on-screen text, toasts, saved preferences and the trade
 * token. Each test starts with its own logged-in trader from setUp. lockedTradeTab seeds an
 * encoded trade password, the hashed gesture 1-2-3-6 and the user's gesture flag before opening
 * the tab, so the tab shows the lock fragment. firstTradeLogin instead logs in with the password
 * on the trade login screen, which leads to the two-page gesture creation pager. member() reads
 * the server store, so a test can compare the token the server issued with the one the app holds.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.person.information.NanMoneyResetActivity;
import com.belrilix.raltafen.ui.activity.person.login.GestureCreateActivity;
import com.belrilix.raltafen.ui.activity.person.login.IdentityActivity;
import com.belrilix.raltafen.ui.fragment.GestureCreateFragment;
import com.belrilix.raltafen.ui.fragment.GestureLockFragment;
import com.belrilix.raltafen.ui.fragment.TradeFragment;
import com.belrilix.raltafen.ui.fragment.TradeLoginFragment;
import com.belrilix.raltafen.widget.GestureLockViewGroup;
import com.raltafen.util.CipherUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Store;

/**
 * The gesture lock of the trade tab: unlocking with the gesture, the forgotten gesture and
 * creating the gesture after the first trade login.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    /**
     * Mobile of the trader registered in setUp; member() uses it as the key into the server store.
     */
    private String mobile;

    @Before
    public void setUp() {
        // Runs before each test, so each test gets a fresh logged-in trader and its mobile.
        mobile = TraderSetup.loggedInTrader();
    }

    /**
     * Looks the member up in the store at each call, so an assertion reads tradeToken as it stands
     * after the app's requests.
     */
    private Store.Member member() {
        return AppTestSupport.SERVER.store().member(mobile);
    }

    /**
     * Advances the main looper's clock by millis and runs what falls due in that time; the tests
     * use 600 ms after a drawn gesture so delayed work such as the pager's page switch can run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The saved state of a member who logged in to trading and set the gesture 1-2-3-6. */
    private RaltafenActivity lockedTradeTab() {
        // All three values are set before the tab is opened, so the tab finds a saved gesture and
        // waitShown can wait for GestureLockFragment.
        TraderSetup.prefs().putString("tran_pass_key", CipherUtil.encode(TraderSetup.TRADE_PWD));
        // The gesture is kept as CipherUtil.hash of the point digits in drawing order, so drawing
        // 1, 2, 3, 6 matches "1236".
        TraderSetup.prefs().putString("tran_key", CipherUtil.hash("1236"));
        RaltaFenApplication.getCurrentUser().setGesture(true);
        RaltafenActivity activity = TraderSetup.tradeTab();
        TraderSetup.waitShown(activity, GestureLockFragment.class);
        return activity;
    }

    @Test
    public void theRightGestureLogsInToTrading() {
        RaltafenActivity activity = lockedTradeTab();

        // The saved path unlocks, and the app then logs in to trading; the checks below confirm
        // this through the store now holding a token that equals the app's.
        AppTestSupport.draw((GestureLockViewGroup) activity.findViewById(R.id.fragment_lock_gesture), 1, 2, 3, 6);

        TraderSetup.waitShown(activity, TradeFragment.class);
        assertNotNull(member().tradeToken);
        assertEquals(member().tradeToken, RaltaFenApplication.getCurrentUser().getTradeToken());
    }

    /** A saved trade password the exchange now refuses: its message shows and the pad takes a gesture again. */
    @Test
    public void aRefusedSavedPasswordLetsThePadBeDrawnAgain() {
        RaltafenActivity activity = lockedTradeTab();
        // Replaces the saved password after the lock is shown, so the right gesture passes the
        // local check but the server refuses the login and the app shows the password-error toast.
        TraderSetup.prefs().putString("tran_pass_key", CipherUtil.encode("258147"));
        GestureLockViewGroup pad = (GestureLockViewGroup) activity.findViewById(R.id.fragment_lock_gesture);

        AppTestSupport.draw(pad, 1, 2, 3, 6);
        AppTestSupport.waitForToast("交易密码错误");
        // After the refusal, a wrong path shows four tries left, the same count as a first wrong
        // path in aWrongGestureCountsDownTheTries, so the refused login did not use up a try.
        AppTestSupport.draw(pad, 1, 4, 7, 8);
        assertEquals("密码错误,还可以输入4次", text(activity, R.id.fragment_lock_text));
    }

    @Test
    public void aWrongGestureCountsDownTheTries() {
        RaltafenActivity activity = lockedTradeTab();
        GestureLockViewGroup pad = (GestureLockViewGroup) activity.findViewById(R.id.fragment_lock_gesture);

        // Each wrong path lowers the count by one: four left after the first, three after the
        // second.
        AppTestSupport.draw(pad, 1, 4, 7, 8);
        assertEquals("密码错误,还可以输入4次",
                text(activity, R.id.fragment_lock_text));
        // This path has only three points and still counts as a wrong try on the lock pad.
        AppTestSupport.draw(pad, 1, 5, 9);
        assertEquals("密码错误,还可以输入3次",
                text(activity, R.id.fragment_lock_text));
        // No trade login reached the server, so the member still has no trade token.
        assertNull(member().tradeToken);
    }

    @Test
    public void forgottenGestureAsksForTheTradePasswordThenANewGesture() {
        RaltafenActivity activity = lockedTradeTab();
        activity.findViewById(R.id.fragment_lock_forget).performClick();
        // peek leaves the started intent queued, so follow can still open IdentityActivity from it
        // after the extra "constant" is checked to be 1.
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(1, started.getIntExtra("constant", 0));
        IdentityActivity identity = AppTestSupport.follow(activity, IdentityActivity.class);
        // The account field shows the member's trader id from the store followed by a fixed
        // suffix.
        assertEquals(member().traderId + "(南交所)",
                text(identity, R.id.identity_edit_account));

        ((EditText) identity.findViewById(R.id.identity_edit_pass)).setText(TraderSetup.TRADE_PWD);
        identity.findViewById(R.id.identity_login).performClick();
        // The trade password check is a server round trip, so the test polls until the identity
        // screen has started its next screen.
        AppTestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(identity).peekNextStartedActivity() != null;
            }
        });
        GestureCreateActivity create = AppTestSupport.follow(identity, GestureCreateActivity.class);
        // The identity screen finishes after starting gesture creation, and the app already holds
        // the trade token the store issued.
        assertTrue(identity.isFinishing());
        assertEquals(member().tradeToken, RaltaFenApplication.getCurrentUser().getTradeToken());
    }

    @Test
    public void wrongTradePasswordKeepsTheIdentityScreenAndItsLinkOpensTheFundReset() {
        RaltaFenApplication.getCurrentUser();
        // Builds the identity screen directly with the same "constant" value 1 that the forget
        // link passes, skipping the lock screen.
        Intent intent = new Intent(RaltaFenApplication.getApplication(), IdentityActivity.class).putExtra("constant", 1);
        final IdentityActivity identity = Robolectric.buildActivity(IdentityActivity.class, intent).setup().get();
        ((EditText) identity.findViewById(R.id.identity_edit_pass)).setText("000000");
        identity.findViewById(R.id.identity_login).performClick();
        AppTestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the same password-error toast as the refused saved password in
                // aRefusedSavedPasswordLetsThePadBeDrawnAgain.
                return "交易密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Nothing was started after the refusal, so the user stays on the identity screen.
        assertNull(shadowOf(identity).peekNextStartedActivity());

        identity.findViewById(R.id.identity_forget).performClick();
        assertEquals(NanMoneyResetActivity.class.getName(),
                shadowOf(identity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in on the trade login screen, which opens the gesture creation on the first login. */
    private RaltafenActivity firstTradeLogin() {
        // No gesture is seeded here, so the tab opens on TradeLoginFragment; a successful password
        // login then switches to GestureCreateFragment.
        RaltafenActivity activity = TraderSetup.tradeTab();
        TraderSetup.waitShown(activity, TradeLoginFragment.class);
        ((EditText) activity.findViewById(R.id.tradeLoginFragment_password)).setText(TraderSetup.TRADE_PWD);
        activity.findViewById(R.id.tradeLoginFragment_button_login).performClick();
        TraderSetup.waitShown(activity, GestureCreateFragment.class);
        return activity;
    }

    @Test
    public void theSameGestureTwiceIsSavedAndOpensTrading() {
        RaltafenActivity activity = firstTradeLogin();
        // The pager has two pads: child 0 takes the first drawing and child 1 the repeat.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.gesture_pager);
        // Runs pending main-looper work so the pager has created its pad children before
        // getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();

        AppTestSupport.draw((GestureLockViewGroup) pager.getChildAt(0), 2, 5, 8, 9);
        // Waiting 600 ms lets the pager move to page 1, which asks for the repeat.
        idle(600);
        assertEquals(1, pager.getCurrentItem());
        AppTestSupport.draw((GestureLockViewGroup) pager.getChildAt(1), 2, 5, 8, 9);
        assertEquals("手势密码设置成功",
                text(activity, R.id.gesture_save_content));
        // The success text shows first; after a further 600 ms the trade fragment replaces the
        // creation screen.
        idle(600);

        TraderSetup.waitShown(activity, TradeFragment.class);
        // The repeated path 2-5-8-9 is saved as the hash of "2589" and the user's gesture flag is
        // set.
        assertEquals(CipherUtil.hash("2589"), TraderSetup.prefs().getString("tran_key"));
        assertTrue(RaltaFenApplication.getCurrentUser().isGesture());
    }

    @Test
    public void aShortGestureIsRefusedAndGivingUpOpensTrading() {
        RaltafenActivity activity = firstTradeLogin();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.gesture_pager);
        shadowOf(Looper.getMainLooper()).idle();

        // Three points are below the four-point minimum: a toast explains the limit and the pager
        // stays on page 0.
        AppTestSupport.draw((GestureLockViewGroup) pager.getChildAt(0), 1, 2, 3);
        idle(600);
        assertEquals("密码长度不能少于四", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());

        // The back button asks for confirmation; its positive button gives up, opens trading and
        // leaves no gesture, so tran_key is empty and the flag is false.
        activity.findViewById(R.id.gesture_back).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TraderSetup.waitShown(activity, TradeFragment.class);
        assertEquals("", TraderSetup.prefs().getString("tran_key"));
        assertTrue(!RaltaFenApplication.getCurrentUser().isGesture());
    }
}
