/*
 * Tests of what the trade tab shows for each kind of user and of the trade login form. Each test
 * sets up a user through TraderSetup: none, one without a trade account, or one with an opened
 * account. It then opens the trade tab and checks which fragment appears, what the server store
 * and the app's current user hold afterwards, and the toast shown on a refused password. The
 * "fristgesture" preference decides the step after a good trade login: left as it is, the app
 * shows GestureCreateFragment; set to false, it goes straight to TradeFragment.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.person.login.LoginActivity;
import com.belrilix.raltafen.ui.fragment.GestureCreateFragment;
import com.belrilix.raltafen.ui.fragment.TradeFragment;
import com.belrilix.raltafen.ui.fragment.TradeLoginFragment;
import com.belrilix.raltafen.ui.fragment.TradeOpenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.Store;

/**
 * Trade access from the main screen: entering the trade tab and the trade login.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeAccessTest {

    @Before
    public void setUp() {
        // Runs before each test so the app's requests reach the test server from the start.
        AppTestSupport.useServer();
    }

    private RaltafenActivity main() {
        return TraderSetup.tradeTab();
    }

    @Test
    public void tradeTabOfAMemberWithoutAccountOffersOpening() {
        TraderSetup.login(TraderSetup.register());
        RaltafenActivity activity = main();
        TraderSetup.waitShown(activity, TradeOpenFragment.class);
        assertEquals("开户", text(activity, R.id.actionbar_title_center_text));
    }

    @Test
    public void tradeLoginWithTheTradePasswordOpensGestureCreationFirst() {
        final String mobile = TraderSetup.openedTrader();
        TraderSetup.login(mobile);
        final RaltafenActivity activity = main();
        TraderSetup.waitShown(activity, TradeLoginFragment.class);
        Store.Member member = AppTestSupport.SERVER.store().member(mobile);
        // The trade id label shows the member's trader id followed by the exchange name in
        // brackets.
        assertEquals(member.traderId + "(南交所)",
                text(activity, R.id.tradeLoginFragment_tradeId));

        ((EditText) activity.findViewById(R.id.tradeLoginFragment_password)).setText(TraderSetup.TRADE_PWD);
        activity.findViewById(R.id.tradeLoginFragment_button_login).performClick();
        TraderSetup.waitShown(activity, GestureCreateFragment.class);
        // The trade token kept on the app's current user must be the one the store issued to this
        // member.
        assertEquals(member.tradeToken, RaltaFenApplication.getCurrentUser().getTradeToken());
        // The trade password is saved in preferences under tran_pass_key in a form that
        // CipherUtil.decode turns back into the plain password.
        assertEquals(TraderSetup.TRADE_PWD,
                com.raltafen.util.CipherUtil.decode(TraderSetup.prefs().getString("tran_pass_key")));
    }

    @Test
    public void tradeTabWithoutALoggedInUserAsksForTheLogin() {
        RaltaFenApplication.setUser(null);
        RaltafenActivity activity = main();
        // The login screen is started for a result with the TURN_LOGIN request code, and no trade
        // login form appears.
        Intent login = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(RaltafenActivity.TURN_LOGIN, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        assertNull(TraderSetup.shown(activity, TradeLoginFragment.class));
    }

    @Test
    public void shortOrWrongTradePasswordIsRefused() {
        final String mobile = TraderSetup.openedTrader();
        TraderSetup.login(mobile);
        RaltafenActivity activity = main();
        TraderSetup.waitShown(activity, TradeLoginFragment.class);
        EditText password = (EditText) activity.findViewById(R.id.tradeLoginFragment_password);

        // Five characters are refused by the app's own length check, so this toast is already
        // there without waiting on the server.
        password.setText("12345");
        activity.findViewById(R.id.tradeLoginFragment_button_login).performClick();
        assertEquals("密码长度在6到10位", ShadowToast.getTextOfLatestToast());
        // A password of valid length but wrong is refused by the server, so this toast arrives
        // later and needs the wait.
        password.setText("654321");
        activity.findViewById(R.id.tradeLoginFragment_button_login).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "交易密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused login leaves the member with no trade token, and the login form stays on
        // screen.
        assertNull(AppTestSupport.SERVER.store().member(mobile).tradeToken);
        assertNotNull(TraderSetup.shown(activity, TradeLoginFragment.class));
    }

    @Test
    public void aLaterTradeLoginOpensTradingDirectly() {
        String mobile = TraderSetup.openedTrader();
        TraderSetup.login(mobile);
        // Setting fristgesture to false skips gesture creation after the trade login.
        TraderSetup.prefs().putBoolean("fristgesture", false);
        RaltafenActivity activity = main();
        TraderSetup.waitShown(activity, TradeLoginFragment.class);
        ((EditText) activity.findViewById(R.id.tradeLoginFragment_password)).setText(TraderSetup.TRADE_PWD);
        activity.findViewById(R.id.tradeLoginFragment_button_login).performClick();

        TraderSetup.waitShown(activity, TradeFragment.class);
        assertNull(TraderSetup.shown(activity, GestureCreateFragment.class));
        assertEquals(AppTestSupport.SERVER.store().member(mobile).tradeToken,
                RaltaFenApplication.getCurrentUser().getTradeToken());
    }

    @Test
    public void aTradePasswordWithAPlusLogsIn() {
        String mobile = TraderSetup.register();
        // A '+' in a form-encoded query string reads as a space, so this password checks that the
        // app sends it intact.
        AppTestSupport.openTradeAccount(mobile, TraderSetup.PASS, "pass+123", TraderSetup.FUND_PWD);
        TraderSetup.login(mobile);
        TraderSetup.prefs().putBoolean("fristgesture", false);
        RaltafenActivity activity = main();
        TraderSetup.waitShown(activity, TradeLoginFragment.class);
        ((EditText) activity.findViewById(R.id.tradeLoginFragment_password)).setText("pass+123");
        activity.findViewById(R.id.tradeLoginFragment_button_login).performClick();

        TraderSetup.waitShown(activity, TradeFragment.class);
        assertEquals(AppTestSupport.SERVER.store().member(mobile).tradeToken,
                RaltaFenApplication.getCurrentUser().getTradeToken());
    }
}
