/*
 * Robolectric tests drive the gesture lock settings of the account screen: its checkbox turns the
 * lock on or off, and its change link replaces the gesture. Turning on goes from the account
 * screen to the identity screen for the trade password, then to gesture creation, with "constant"
 * 5 on both started intents. Turning off and changing both pass through the verify screen;
 * changing then starts creation with "constant" 2. The saved state is the hashed gesture under
 * "tran_key" in the preferences plus the current user's gesture flag. The tests reread the account
 * screen after a pause and resume.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.ui.activity.person.PersonAccountActivity;
import com.belrilix.raltafen.ui.activity.person.login.GestureCreateActivity;
import com.belrilix.raltafen.ui.activity.person.login.GestureVertifyActivity;
import com.belrilix.raltafen.ui.activity.person.login.IdentityActivity;
import com.belrilix.raltafen.widget.GestureLockViewGroup;
import com.raltafen.util.CipherUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The gesture lock in 我的账户 (PersonAccountActivity): turning it on, off and changing the
 * gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureSettingsTest {

    /**
     * Mobile of the trader from setUp, used to look up the member's trade token in the server
     * store.
     */
    private String mobile;

    @Before
    public void setUp() {
        mobile = TraderSetup.loggedInTrader();
    }

    /**
     * Advances the main looper by millis so delayed posts, such as the pad reset or the pager's
     * page switch, run before the next step.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The hashed gesture from the preferences; the turn-off test expects an empty string once the
     * lock is removed.
     */
    private static String savedGesture() {
        return TraderSetup.prefs().getString("tran_key");
    }

    /** Draws the same path on both pads of the gesture-setting screen. */
    private static void createGesture(GestureCreateActivity create, int... points) {
        // Draws the path, waits 600 ms for the page switch, repeats it on the second pad, then
        // waits again so saving and finishing run; for example, points 3, 5, 7, 8 end up saved as
        // the hash of "3578".
        ViewPager pager = (ViewPager) create.findViewById(R.id.gesture_pager);
        // Runs pending work so the pager's pad children exist before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.draw((GestureLockViewGroup) pager.getChildAt(0), points);
        idle(600);
        AppTestSupport.draw((GestureLockViewGroup) pager.getChildAt(1), points);
        idle(600);
    }

    /** A member with the gesture 1-2-3-6 set. */
    private ActivityController<PersonAccountActivity> accountWithGesture() {
        // Seeds the hashed gesture and the flag before building the screen, so it starts with the
        // checkbox checked.
        TraderSetup.prefs().putString("tran_key", CipherUtil.hash("1236"));
        RaltaFenApplication.getCurrentUser().setGesture(true);
        return Robolectric.buildActivity(PersonAccountActivity.class).setup();
    }

    @Test
    public void turningTheLockOnAsksForTheTradePasswordThenAGesture() {
        // Nothing is seeded here, so the checkbox starts unchecked.
        ActivityController<PersonAccountActivity> controller = Robolectric.buildActivity(PersonAccountActivity.class).setup();
        PersonAccountActivity account = controller.get();
        CheckBox toggle = (CheckBox) account.findViewById(R.id.account_cb_pass);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        // "constant" 5 marks the turn-on flow; the identity screen passes the same value on to
        // gesture creation.
        assertEquals(5, shadowOf(account).peekNextStartedActivity().getIntExtra("constant", 0));
        final IdentityActivity identity = AppTestSupport.follow(account, IdentityActivity.class);

        type(identity, R.id.identity_edit_pass, TraderSetup.TRADE_PWD);
        identity.findViewById(R.id.identity_login).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(identity).peekNextStartedActivity() != null;
            }
        });
        // The identity screen forwards value 5 rather than the 1 used by the forgotten-gesture
        // flow.
        assertEquals(5, shadowOf(identity).peekNextStartedActivity().getIntExtra("constant", 0));
        GestureCreateActivity create = AppTestSupport.follow(identity, GestureCreateActivity.class);
        createGesture(create, 3, 5, 7, 8);

        assertEquals(CipherUtil.hash("3578"), savedGesture());
        assertTrue(create.isFinishing());
        assertEquals(AppTestSupport.SERVER.store().member(mobile).tradeToken,
                RaltaFenApplication.getCurrentUser().getTradeToken());
        // The checkbox and change link are checked only after a pause and resume of the account
        // screen.
        controller.pause().resume();
        assertTrue(toggle.isChecked());
        assertEquals(View.VISIBLE, account.findViewById(R.id.account_change_gesture).getVisibility());
    }

    @Test
    public void turningTheLockOffNeedsTheRightGesture() {
        ActivityController<PersonAccountActivity> controller = accountWithGesture();
        PersonAccountActivity account = controller.get();
        CheckBox toggle = (CheckBox) account.findViewById(R.id.account_cb_pass);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        GestureVertifyActivity verify = AppTestSupport.follow(account, GestureVertifyActivity.class);
        GestureLockViewGroup pad = (GestureLockViewGroup) verify.findViewById(R.id.gesture_vertify_lock);

        // Three points get the length toast; 1-2-3-5 gets the wrong-gesture toast and leaves the
        // saved hash unchanged; only 1-2-3-6 turns the lock off.
        AppTestSupport.draw(pad, 1, 2, 3);
        assertEquals("密码长度不能少于4", ShadowToast.getTextOfLatestToast());
        // The 600 ms waits between drawings let the pad reset before the next path.
        idle(600);
        AppTestSupport.draw(pad, 1, 2, 3, 5);
        assertEquals("手势密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(CipherUtil.hash("1236"), savedGesture());
        idle(600);
        AppTestSupport.draw(pad, 1, 2, 3, 6);
        idle(600);

        // A right path clears the hash to an empty string, clears the flag and finishes the verify
        // screen without starting another screen.
        assertEquals("", savedGesture());
        assertFalse(RaltaFenApplication.getCurrentUser().isGesture());
        assertTrue(verify.isFinishing());
        assertNull(shadowOf(verify).getNextStartedActivity());
        controller.pause().resume();
        assertFalse(toggle.isChecked());
        assertEquals(View.GONE, account.findViewById(R.id.account_change_gesture).getVisibility());
    }

    @Test
    public void changingTheGestureVerifiesTheOldOneThenSetsANewOne() {
        PersonAccountActivity account = accountWithGesture().get();
        // The change link passes "isChange" true, so after a right path the verify screen starts
        // creation with "constant" 2.
        account.findViewById(R.id.account_change_gesture).performClick();
        Intent started = shadowOf(account).peekNextStartedActivity();
        assertTrue(started.getBooleanExtra("isChange", false));
        GestureVertifyActivity verify = AppTestSupport.follow(account, GestureVertifyActivity.class);
        AppTestSupport.draw((GestureLockViewGroup) verify.findViewById(R.id.gesture_vertify_lock), 1, 2, 3, 6);
        idle(600);
        assertEquals(2, shadowOf(verify).peekNextStartedActivity().getIntExtra("constant", 0));
        GestureCreateActivity create = AppTestSupport.follow(verify, GestureCreateActivity.class);

        createGesture(create, 1, 4, 7, 8);

        assertEquals(CipherUtil.hash("1478"), savedGesture());
        assertEquals("手势密码设置成功", text(create, R.id.gesture_save_content));
        assertTrue(RaltaFenApplication.getCurrentUser().isGesture());
        // The creation screen finishes with RESULT_OK for the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
    }
}
