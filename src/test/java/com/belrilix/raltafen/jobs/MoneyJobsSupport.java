package com.belrilix.raltafen.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.Store;

/**
 * Set-up shared by the transfer and finance-record job tests: a member with an opened trade
 * account, made through the server's own routes (register, sign, set passwords), logged in with
 * the app's UserManager and trade-logged-in (ADP 011001); and the main screen on its trade tab.
 */
final class MoneyJobsSupport {
    static final String PASS = "abc123";
    static final String TRADE_PWD = "trade88";
    static final String FUND_PWD = "246810";

    private MoneyJobsSupport() {
    }

    static Store store() {
        return AppTestSupport.SERVER.store();
    }

    /** Registers a member, opens its trade account on the server and logs it in; returns the mobile. */
    static String openAccount(int qytype) {
        AppTestSupport.useServer();
        String mobile = AppTestSupport.register(PASS);
        AppTestSupport.openTradeAccount(mobile, PASS, TRADE_PWD, FUND_PWD);
        store().member(mobile).qytype = qytype;
        login(mobile);
        return mobile;
    }

    /** Logs the member in with the app's own login code, then logs in to trading (ADP 011001). */
    static void login(String mobile) {
        RaltaFenApplication.setTradeUser(null);
        AppTestSupport.login(mobile, PASS).setTradeToken(
                AppTestSupport.tradeLogin(store().member(mobile).traderId, TRADE_PWD).optString("TOKEN"));
    }

    /** Moves money to or from the trade account through the server's route, as a precondition. */
    static void transfer(boolean in, String amount) {
        com.belrilix.raltafen.bean.UserBean u = RaltaFenApplication.getCurrentUser();
        JSONObject r = AppTestSupport.call("/?r=csrpme/" + (in ? "capitalin" : "capitalout") + "&access_token=" + u.getToken(),
                AppTestSupport.json("token", u.getTradeToken(), "custmoneypwd", FUND_PWD, "changemoney", amount));
        assertEquals(r.toString(), 0, r.optInt("errcode"));
    }

    /** Calls the MIS adapter as the logged-in trader (a precondition such as an order). */
    static JSONObject mis(String adapterAndParams) {
        com.belrilix.raltafen.bean.UserBean u = RaltaFenApplication.getCurrentUser();
        JSONObject r = AppTestSupport.call("/MIS-Adapter/openJqAdapter.action?ADAPTER=" + adapterAndParams + "&TRADERID="
                + u.getTradeId() + "&TOKEN=" + u.getTradeToken(), null);
        assertEquals(r.toString(), "0", r.optString("STATE"));
        return r;
    }

    /** Opens the main screen and taps the trade tab, then the given page of the trade pager. */
    static RaltafenActivity tradeTab(int radioId) {
        RaltafenActivity main = AppTestSupport.open(RaltafenActivity.class, null);
        main.findViewById(R.id.raltafen_button_2).performClick();
        // The holdings page (shown first) loads the funds (ADP 011008), as a user sees them.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RaltaFenApplication.getTradeUser().enableOutMoney != null;
            }
        });
        main.findViewById(radioId).performClick();
        OrdersSetup.pageShown(main);
        return main;
    }

    /** The view of the transfer page (TransferTabFragment) inside the trade tab. */
    static View transferPage(RaltafenActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof com.belrilix.raltafen.ui.fragment.TradeFragment)) continue;
            for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof com.belrilix.raltafen.ui.activity.transaction.bigleg.TransferTabFragment) {
                    return c.getView();
                }
            }
        }
        throw new AssertionError("no transfer page");
    }

    /** Types a password into the open PasswordDialog digit by digit, as on the keypad. */
    static void typePassword(String digits) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.sdk2_pwd_edit_simple) != null;
            }
        });
        EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sdk2_pwd_edit_simple);
        for (char c : digits.toCharArray()) edit.append(String.valueOf(c));
    }

    static boolean shown(View v) {
        return v != null && v.isShown();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
