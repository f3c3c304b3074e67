/*
 * Robolectric tests drive the settings screen and the customer-service dialog reached from the Me
 * tab, then read the server's member record to confirm what the app sent. Each test starts logged
 * out through MeSetup.before, so tests that need a member register and log one in themselves. The
 * push tests pair TOGGLES with KEYS by index, and cached reads the matching flag off the UserBean
 * so a test can wait for the app's asynchronous update before checking the toast and the server.
 * The phone and chat tests feed permission results back into the main activity and read the
 * KF5SDKConfig singleton to see which screen opened and who signed in.
 */
package com.belrilix.raltafen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.person.PersonSettingActivity;
import com.kf5sdk.init.KF5SDKConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import stubserver.Store;

/** Push settings, the update check, feedback and customer service. */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsJobsTest {

    @Before
    public void setUp() {
        // Clears the logged-in user, so a member created by an earlier test cannot leak into this
        // one.
        MeSetup.before();
    }

    /** Me tab -> the settings icon of the title bar -> PersonSettingActivity. */
    private static PersonSettingActivity openSettings() {
        // meTab returns only once the Me tab's login content is shown, so the title-bar view below
        // is already laid out.
        RaltafenActivity main = MeSetup.meTab();
        main.findViewById(R.id.actionbar_title_gift_img).performClick();
        // The test continues on the PersonSettingActivity that the click started, not on the main
        // screen.
        return AppTestSupport.follow(main, PersonSettingActivity.class);
    }

    /**
     * Index i here must match index i in KEYS; for example, index 2 pairs the merket checkbox with
     * "market_push", so reordering only one array breaks pushSettings.
     */
    private static final int[] TOGGLES = {R.id.person_setting_tran_checkbox, R.id.person_setting_opening_checkbox,
            R.id.person_setting_merket_checkbox, R.id.person_setting_clric_checkbox, R.id.person_setting_ring_checkbox};
    private static final String[] KEYS = {"trade_push", "opening_push", "market_push", "circles_push", "info_ring_push"};

    /** The flag the app caches on the user for a setting key. */
    private static String cached(UserBean user, String key) {
        // The default branch answers "info_ring_push" and also any key not listed above.
        switch (key) {
            case "trade_push":
                return user.getTranPush();
            case "opening_push":
                return user.getOpeningPush();
            case "market_push":
                return user.getMerketPush();
            case "circles_push":
                return user.getCirlesPush();
            default:
                return user.getRingPush();
        }
    }

    /**
     * The 5 toggles show the member's flags; each change is posted to member/updatesetting,
     * the server keeps it and the next login brings it back.
     */
    @Test
    public void pushSettings() {
        final UserBean user = MeSetup.loggedInMember();
        Store.Member member = MeSetup.store().member(user.getMobile());
        PersonSettingActivity settings = openSettings();
        // With a member logged in and the network up, the toggle container is visible;
        // pushTogglesHiddenWhenLoggedOutOrOffline covers the other cases.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.person_setting_checkbox_container).getVisibility());
        for (int i = 0; i < TOGGLES.length; i++) {
            CheckBox box = (CheckBox) settings.findViewById(TOGGLES[i]);
            // A freshly registered member has every flag on, so each box starts checked.
            assertTrue(box.isChecked());
            box.performClick();
            final String key = KEYS[i];
            // The click posts in the background, so the loop waits until the cached flag turns "0"
            // before reading the toast; checking earlier would race the answer.
            AppTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "0".equals(cached(user, key));
                }
            });
            assertEquals("设置成功", MeSetup.toast());
            // The server map must show the same "0", proving the change was posted and not only
            // cached locally.
            assertEquals("0", member.push.get(key));
        }
        ((CheckBox) settings.findViewById(R.id.person_setting_merket_checkbox)).performClick();
        MeSetup.waitForValue(member.push, "market_push", "1");

        // A fresh login reloads the flags from the server, so trade stays off and market comes
        // back on.
        MeSetup.login(user.getMobile());
        settings = AppTestSupport.open(PersonSettingActivity.class, null);
        assertFalse(((CheckBox) settings.findViewById(R.id.person_setting_tran_checkbox)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.person_setting_merket_checkbox)).isChecked());
    }

    /** A refused change (the session expired) shows 设置失败 and flips the box back without posting again. */
    @Test
    public void pushSettingRefusedIsUndone() {
        UserBean user = MeSetup.loggedInMember();
        Store.Member member = MeSetup.store().member(user.getMobile());
        PersonSettingActivity settings = openSettings();
        CheckBox market = (CheckBox) settings.findViewById(R.id.person_setting_merket_checkbox);
        // The server refuses this token, which makes the next post fail.
        user.setToken("expired");
        market.performClick();
        // The box flips at once on the click, before the server answers.
        assertFalse(market.isChecked());
        AppTestSupport.waitForToast("设置失败");
        // Once the failure toast appears the box is checked again, and both the cached flag and
        // the server value still read "1".
        assertTrue(market.isChecked());
        assertEquals("1", user.getMerketPush());
        assertEquals("1", member.push.get("market_push"));
    }

    /** Without a user, or offline, the toggles are hidden. */
    @Test
    public void pushTogglesHiddenWhenLoggedOutOrOffline() {
        // No user is set after setUp, so the container is GONE.
        PersonSettingActivity settings = AppTestSupport.open(PersonSettingActivity.class, null);
        assertEquals(View.GONE, settings.findViewById(R.id.person_setting_checkbox_container).getVisibility());

        MeSetup.loggedInMember();
        ConnectivityManager cm = (ConnectivityManager) RaltaFenApplication.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline even though a member is logged
        // in.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings = AppTestSupport.open(PersonSettingActivity.class, null);
        assertEquals(View.GONE, settings.findViewById(R.id.person_setting_checkbox_container).getVisibility());
    }

    /** 检查更新 asks r=app/chkversion; when up to date the screen says so. */
    @Test
    public void checkForUpdates() {
        PersonSettingActivity settings = openSettings();
        settings.findViewById(R.id.person_setting_updata).performClick();
        // The server's version answer matches the app, so the only result is the up-to-date toast.
        AppTestSupport.waitForToast("当前版本为最新版本");
    }

    /** 意见反馈 hands the screen to the KF5 feedback list, signed in as the member. */
    @Test
    public void feedback() {
        UserBean user = MeSetup.loggedInMember();
        PersonSettingActivity settings = openSettings();
        settings.findViewById(R.id.person_setting_feedback).performClick();
        // lastScreen records which KF5 screen the app opened last.
        assertEquals("feedback", KF5SDKConfig.INSTANCE.lastScreen());
        assertEquals(user.getMobile(), KF5SDKConfig.INSTANCE.signedInUser().phone);
    }

    /**
     * 客服 dialog -> phone: asks for CALL_PHONE, and once granted calls 4000000000;
     * -> chat: opens the KF5 chat for the logged-in member.
     */
    @Test
    public void contactCustomerService() {
        UserBean user = MeSetup.loggedInMember();
        RaltafenActivity main = MeSetup.meTab();
        main.findViewById(R.id.person_kefu_view).performClick();
        Dialog dialog = MeSetup.latestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.person_kf_dialog_phone_container).performClick();
        // Choosing phone closes the dialog before the permission request.
        assertFalse(dialog.isShowing());

        ShadowActivity shadow = shadowOf(main);
        // The request is read from the activity's shadow; the result is delivered by calling
        // onRequestPermissionsResult directly with its code.
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, ask.requestedPermissions[0]);
        // Granting on the application as well lets the app's own permission check pass when it
        // places the call.
        shadowOf(RaltaFenApplication.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // getNextStartedActivity pops the queue, so this is the call intent and not the earlier
        // settings start.
        Intent call = MeSetup.nextStarted(main);
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        main.findViewById(R.id.person_kefu_view).performClick();
        MeSetup.latestDialog().findViewById(R.id.person_kf_dialog_chat_container).performClick();
        assertEquals("chat", KF5SDKConfig.INSTANCE.lastScreen());
        assertEquals(user.getMobile(), KF5SDKConfig.INSTANCE.signedInUser().phone);
    }

    /** A refused CALL_PHONE permission makes no call; with the permission held the call goes at once. */
    @Test
    public void customerServicePhonePermission() {
        RaltafenActivity main = MeSetup.meTab();
        main.findViewById(R.id.person_kefu_view).performClick();
        MeSetup.latestDialog().findViewById(R.id.person_kf_dialog_phone_container).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // Denied with nothing granted: the app shows 授权失败 and starts no call.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权失败", MeSetup.toast());
        Intent next = MeSetup.nextStarted(main);
        // Another activity may still have been started, so only a call intent counts as a failure.
        assertTrue(next == null || !Intent.ACTION_CALL.equals(next.getAction()));

        // With the permission already held, the next tap calls at once, with no request to answer.
        shadowOf(RaltaFenApplication.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.person_kefu_view).performClick();
        MeSetup.latestDialog().findViewById(R.id.person_kf_dialog_phone_container).performClick();
        assertEquals(Intent.ACTION_CALL, MeSetup.nextStarted(main).getAction());
    }

    /** Logged out, the chat signs in anonymously, which the service refuses: no chat opens. */
    @Test
    public void customerServiceChatNeedsMember() {
        RaltafenActivity main = MeSetup.meTab();
        assertFalse(main.isKF5Login);
        main.findViewById(R.id.person_kefu_view).performClick();
        MeSetup.latestDialog().findViewById(R.id.person_kf_dialog_chat_container).performClick();
        assertFalse(main.isKF5Login);
        // No KF5 user is recorded, and isKF5Login stays false before and after the tap.
        assertNull(KF5SDKConfig.INSTANCE.signedInUser());
    }
}
