package com.belrilix.raltafen.jobs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.RaltaFenApplication;
import com.raltafen.util.PrefsHelper;

import java.util.concurrent.Callable;

/**
 * Set-up shared by the trade-access, account-opening and gesture tests: members and trade accounts
 * made through the stand-in server's own routes, the app's own member login, and drawing on a
 * gesture pad.
 */
final class TraderSetup {
    static final String PASS = "secret1";
    static final String TRADE_PWD = "147258";
    static final String FUND_PWD = "369258";
    static final String ID_CARD = AppTestSupport.ID_CARD;
    static final String BANK_CARD = AppTestSupport.BANK_CARD;

    private TraderSetup() {
    }

    static String register() {
        return AppTestSupport.register(PASS);
    }

    /** Registers a member and signs its trade account (bank bound), passwords not yet set. */
    static String signedMember() {
        String mobile = register();
        AppTestSupport.openTradeAccount(mobile, PASS, null, null);
        return mobile;
    }

    /** Registers a member and opens its trade account with the trade and fund passwords set. */
    static String openedTrader() {
        String mobile = register();
        AppTestSupport.openTradeAccount(mobile, PASS, TRADE_PWD, FUND_PWD);
        return mobile;
    }

    /** A new trader with an opened account, logged in to the app. */
    static String loggedInTrader() {
        AppTestSupport.useServer();
        String mobile = openedTrader();
        login(mobile);
        return mobile;
    }

    /** Logs the member in with the app's own login (UserManager), waiting for its answer. */
    static void login(String mobile) {
        RaltaFenApplication.setUser(null);
        AppTestSupport.login(mobile, PASS);
    }

    static PrefsHelper prefs() {
        return PrefsHelper.getInstance(RaltaFenApplication.getApplication());
    }

    /** Builds the main screen and taps the trade tab; AppTestSupport.closeAll closes it after the test. */
    static com.belrilix.raltafen.ui.activity.RaltafenActivity tradeTab() {
        com.belrilix.raltafen.ui.activity.RaltafenActivity main =
                AppTestSupport.open(com.belrilix.raltafen.ui.activity.RaltafenActivity.class, null);
        ((android.widget.RadioButton) main.findViewById(com.belrilix.raltafen.R.id.raltafen_button_2)).performClick();
        return main;
    }

    /** The fragment of the given type that the activity shows now, or null. */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) {
                return type.cast(f);
            }
        }
        return null;
    }

    static void waitShown(final FragmentActivity activity, final Class<? extends Fragment> type) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity, type) != null;
            }
        });
    }
}
