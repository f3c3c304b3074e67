/*
 * Drives GestureCreateActivity through AppTestSupport. Each test draws numbered points on the pads
 * of the activity's two-page ViewPager and advances the main looper's clock. It then reads the
 * current page, the hint text, the latest toast and the tran_key value kept by PrefsHelper. setUp
 * installs a fresh UserBean and blanks tran_key before opening the activity, because both live in
 * process-wide state. A first path of four or more points is expected to move the pager to page 1.
 * A matching second path then stores CipherUtil.hash of the point digits, marks the user as having
 * a gesture, and sets RESULT_OK with an isGesture extra.
 */
package com.belrilix.raltafen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.person.login.GestureCreateActivity;
import com.raltafen.util.CipherUtil;
import com.raltafen.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The gesture pads as the gesture-setting screen uses them: a path of at least four points, drawn
 * twice alike, is saved as the gesture key.
 */
@RunWith(RobolectricTestRunner.class)
public class GesturePadTest {

    private GestureCreateActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        RaltaFenApplication.setUser(new UserBean());
        // PrefsHelper is a process-wide singleton: clear what an earlier test saved.
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_key", "");
        activity = AppTestSupport.open(GestureCreateActivity.class, null);
        pager = (ViewPager) activity.findViewById(R.id.gesture_pager);
    }

    /** The pad of the given page (the pager adds page 0, then page 1). */
    private GestureLockViewGroup pad(int page) {
        // Idling first runs pending main-looper work, so the pager has added both pages before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getChildCount());
        return (GestureLockViewGroup) pager.getChildAt(page);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String savedGesture() {
        return PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getString("tran_key");
    }

    private String hint() {
        return ((TextView) activity.findViewById(R.id.gesture_save_content)).getText().toString();
    }

    @Test
    public void pathOfFewerThanFourPointsIsRefused() {
        AppTestSupport.draw(pad(0), 1, 2, 3);
        // Advancing the clock by 600 ms runs any delayed work the drawing posted before the
        // checks.
        idle(600);

        assertEquals("密码长度不能少于四", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        // The value is still what setUp wrote, so a refused path stores nothing.
        assertEquals("", savedGesture());
    }

    @Test
    public void sameFourPointPathTwiceIsSavedAsTheGesture() {
        AppTestSupport.draw(pad(0), 1, 2, 3, 6);
        idle(600);
        assertEquals(1, pager.getCurrentItem());

        AppTestSupport.draw(pad(1), 1, 2, 3, 6);
        idle(600);

        // The stored key is the hash of the point numbers joined in drawing order, not the raw
        // path: 1, 2, 3, 6 gives the string "1236".
        assertEquals(CipherUtil.hash("1236"), savedGesture());
        assertEquals("手势密码设置成功", hint());
        assertTrue(RaltaFenApplication.getCurrentUser().isGesture());
        Intent result = shadowOf((Activity) activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf((Activity) activity).getResultCode());
        assertTrue(result.getBooleanExtra("isGesture", false));
    }

    @Test
    public void differentConfirmationStartsOverFromAnEmptyPath() {
        AppTestSupport.draw(pad(0), 1, 2, 3, 6);
        idle(600);
        // There is no idle here, so the mismatch hint must show right after the second drawing.
        // The return to page 0 only happens after the clock advance below.
        AppTestSupport.draw(pad(1), 1, 4, 7, 8);

        assertEquals("与上次绘制不一致，请重新绘制", hint());
        assertEquals("", savedGesture());
        // After 1100 ms more, the pager is back on page 0 with the starting hint, so the earlier
        // first path no longer counts.
        idle(1100);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("请绘制手势密码", hint());

        AppTestSupport.draw(pad(0), 1, 5, 9, 8);
        idle(600);
        AppTestSupport.draw(pad(1), 1, 5, 9, 8);

        // Only the new pair is saved. This shows the earlier first path 1236 was dropped rather
        // than kept for comparison.
        assertEquals(CipherUtil.hash("1598"), savedGesture());
    }
}
