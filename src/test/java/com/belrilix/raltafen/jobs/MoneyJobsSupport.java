package com.belrilix.raltafen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.account.UserManager;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;

import com.raltafen.util.HttpHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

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
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    private MoneyJobsSupport() {
    }

    /** Points the app's HTTP client at the stand-in server (the application starts before the test). */
    static void useServer() {
        AppTestSupport.SERVER.url();
        HttpHelper.getInstance().initClient();
    }

    static Store store() {
        return AppTestSupport.SERVER.store();
    }

    /** Calls the stand-in server directly (set-up only); body null means GET. */
    static JSONObject call(String pathAndQuery, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.SERVER.url() + pathAndQuery).openConnection();
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                OutputStream out = c.getOutputStream();
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) data.write(buf, 0, n);
            in.close();
            return new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return o;
    }

    /** Registers a member and opens its trade account on the server; returns the mobile. */
    static String openAccount(int qytype) {
        useServer();
        String mobile = String.format("137%08d", SEQ.incrementAndGet());
        JSONObject sms = call("/?r=sms/getcode&mobile=" + mobile + "&vtype=reg", null);
        assertEquals(0, call("/?r=member/register", o("mobile", mobile, "pass", PASS,
                "code", sms.optString("code"))).optInt("errcode"));
        String token = call("/?r=member/login", o("mobile", mobile, "pass", PASS)).optString("access_token");
        JSONObject sign = call("/?r=csrpme/zstgetsigncode&access_token=" + token, o("idcard", "110101199001011234",
                "truename", "王小明", "bank", "工商银行", "bankcode", "102100099996",
                "bankcardid", "6222020200112233445", "mobile", mobile));
        assertEquals(0, call("/?r=csrpme/zstopenaccount&access_token=" + token, o("ORDERNO", sign.optString("ORDERNO"),
                "verifycode", store().lastSmsCode(mobile, "sign"), "bank", "工商银行", "bankcode", "102100099996",
                "bankcardid", "6222020200112233445")).optInt("errcode"));
        assertEquals(0, call("/?r=csrpme/opensetpwd&access_token=" + token, o("tradepwd", TRADE_PWD,
                "tradepwd2", TRADE_PWD, "fundpwd", FUND_PWD, "fundpwd2", FUND_PWD)).optInt("errcode"));
        store().member(mobile).qytype = qytype;
        return mobile;
    }

    /** Logs the member in with the app's own login code, then logs in to trading (ADP 011001). */
    static void login(String mobile) {
        RaltaFenApplication.setTradeUser(null);
        final boolean[] done = new boolean[2];
        final String[] why = new String[1];
        UserManager.getInstance().login(RaltaFenApplication.getApplication(), mobile, PASS,
                new UserManager.LoginCallback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        done[0] = true;
                        done[1] = success;
                        why[0] = message;
                    }
                });
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        assertTrue("login failed: " + why[0], done[1]);
        Store.Member m = store().member(mobile);
        JSONObject trade = call("/MIS-Adapter/openJqAdapter.action?ADAPTER=011001&TRADERID=" + m.traderId
                + "&TRADEPASS=" + TRADE_PWD + "&TYPE=0&IPADDRESS=127.0.0.1", null);
        RaltaFenApplication.getCurrentUser().setTradeToken(trade.optString("TOKEN"));
    }

    /** Moves money to or from the trade account through the server's route, as a precondition. */
    static void transfer(boolean in, String amount) {
        com.belrilix.raltafen.bean.UserBean u = RaltaFenApplication.getCurrentUser();
        JSONObject r = call("/?r=csrpme/" + (in ? "capitalin" : "capitalout") + "&access_token=" + u.getToken(),
                o("token", u.getTradeToken(), "custmoneypwd", FUND_PWD, "changemoney", amount));
        assertEquals(r.toString(), 0, r.optInt("errcode"));
    }

    /** Calls the MIS adapter as the logged-in trader (a precondition such as an order). */
    static JSONObject mis(String adapterAndParams) {
        com.belrilix.raltafen.bean.UserBean u = RaltaFenApplication.getCurrentUser();
        JSONObject r = call("/MIS-Adapter/openJqAdapter.action?ADAPTER=" + adapterAndParams + "&TRADERID="
                + u.getTradeId() + "&TOKEN=" + u.getTradeToken(), null);
        assertEquals(r.toString(), "0", r.optString("STATE"));
        return r;
    }

    /** Opens the main screen and taps the trade tab, then the given page of the trade pager. */
    static RaltafenActivity tradeTab(int radioId) {
        org.robolectric.android.controller.ActivityController<RaltafenActivity> screen =
                Robolectric.buildActivity(RaltafenActivity.class).setup();
        SCREENS.add(screen);
        RaltafenActivity main = screen.get();
        main.findViewById(R.id.raltafen_button_2).performClick();
        // The holdings page (shown first) loads the funds (ADP 011008), as a user sees them.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RaltaFenApplication.getTradeUser().enableOutMoney != null;
            }
        });
        main.findViewById(radioId).performClick();
        AppTestSupport.settle(100);
        return main;
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> SCREENS =
            new java.util.ArrayList<>();

    /** Closes the main screens a test opened, which stops their pollers (run after each test). */
    static void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<?> c : SCREENS) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that cannot close cleanly keeps no poller running once paused
            }
        }
        SCREENS.clear();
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no password dialog", dialog);
        assertTrue(dialog.isShowing());
        EditText edit = (EditText) dialog.findViewById(R.id.sdk2_pwd_edit_simple);
        for (char c : digits.toCharArray()) edit.append(String.valueOf(c));
    }

    /** Waits until a condition holds, answering the server calls in between. */
    static void until(Callable<Boolean> condition) {
        AppTestSupport.waitFor(condition);
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static boolean shown(View v) {
        return v != null && v.isShown();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
