package com.belrilix.raltafen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.account.UserManager;
import com.belrilix.raltafen.widget.GestureLockViewGroup;
import com.raltafen.util.PrefsHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Set-up shared by the trade-access, account-opening and gesture tests: members and trade accounts
 * made through the stand-in server's own routes, the app's own member login, and drawing on a
 * gesture pad.
 */
final class TraderSetup {
    static final String PASS = "secret1";
    static final String TRADE_PWD = "147258";
    static final String FUND_PWD = "369258";
    /** A valid 18-digit ID number (check digit X) and a Luhn-valid 16-digit card. */
    static final String ID_CARD = "11010519491231002X";
    static final String BANK_CARD = "6222020200112230";

    private static int seq = (int) (System.nanoTime() % 100000);

    private TraderSetup() {
    }

    /** Points the app's HTTP client at the stand-in server (the application starts before the server). */
    static void connect() {
        AppTestSupport.SERVER.url();
        com.raltafen.util.HttpHelper.getInstance().initClient();
    }

    /** Registers a new member through sms/getcode and member/register; returns its mobile. */
    static String register() {
        String mobile = String.format("139%08d", ++seq * 7 % 100000000);
        JSONObject sms = call("GET", "sms/getcode&mobile=" + mobile + "&vtype=reg", null, null);
        JSONObject reg = call("POST", "member/register", null,
                "{\"mobile\":\"" + mobile + "\",\"pass\":\"" + PASS + "\",\"code\":\"" + sms.optString("code") + "\"}");
        assertEquals(reg.toString(), 0, reg.optInt("errcode"));
        return mobile;
    }

    private static String token(String mobile) {
        return call("POST", "member/login", null,
                "{\"mobile\":\"" + mobile + "\",\"pass\":\"" + PASS + "\"}").optString("access_token");
    }

    /** Registers a member and signs its trade account (bank bound), passwords not yet set. */
    static String signedMember() {
        String mobile = register();
        String token = token(mobile);
        String body = "\"idcard\":\"" + ID_CARD + "\",\"truename\":\"张三\",\"bank\":\"中国工商银行\",\"bankcode\":\"0102\","
                + "\"bankcardid\":\"" + BANK_CARD + "\",\"mobile\":\"" + mobile + "\"";
        String order = call("POST", "csrpme/zstgetsigncode", token, "{" + body + "}").optString("ORDERNO");
        String code = AppTestSupport.SERVER.store().lastSmsCode(mobile, "sign");
        JSONObject open = call("POST", "csrpme/zstopenaccount", token,
                "{" + body + ",\"ORDERNO\":\"" + order + "\",\"verifycode\":\"" + code + "\"}");
        assertEquals(open.toString(), 0, open.optInt("errcode"));
        return mobile;
    }

    /** Registers a member and opens its trade account with the trade and fund passwords set. */
    static String openedTrader() {
        String mobile = signedMember();
        JSONObject pwd = call("POST", "csrpme/opensetpwd", token(mobile), "{\"tradepwd\":\"" + TRADE_PWD + "\",\"tradepwd2\":\""
                + TRADE_PWD + "\",\"fundpwd\":\"" + FUND_PWD + "\",\"fundpwd2\":\"" + FUND_PWD + "\"}");
        assertEquals(pwd.toString(), 0, pwd.optInt("errcode"));
        return mobile;
    }

    /** Logs the member in with the app's own login (UserManager), waiting for its answer. */
    static void login(String mobile) {
        RaltaFenApplication.setUser(null);
        final AtomicReference<Boolean> done = new AtomicReference<Boolean>();
        final AtomicReference<String> text = new AtomicReference<String>();
        UserManager.getInstance().login(RaltaFenApplication.getApplication(), mobile, PASS,
                new UserManager.LoginCallback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        text.set(message);
                        done.set(success);
                    }
                });
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get() != null;
            }
        });
        assertTrue(text.get(), done.get());
    }

    static PrefsHelper prefs() {
        return PrefsHelper.getInstance(RaltaFenApplication.getApplication());
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> SCREENS =
            new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

    /** Builds the main screen and taps the trade tab; close() pauses it again. */
    static com.belrilix.raltafen.ui.activity.RaltafenActivity tradeTab() {
        org.robolectric.android.controller.ActivityController<com.belrilix.raltafen.ui.activity.RaltafenActivity> c =
                org.robolectric.Robolectric.buildActivity(com.belrilix.raltafen.ui.activity.RaltafenActivity.class).setup();
        SCREENS.add(c);
        ((android.widget.RadioButton) c.get().findViewById(com.belrilix.raltafen.R.id.raltafen_button_2)).performClick();
        return c.get();
    }

    /**
     * Pauses the main screens a test built: TradeFragment.onPause stops the poll threads of its
     * pages, which otherwise run on into the next tests.
     */
    static void close() {
        for (org.robolectric.android.controller.ActivityController<?> c : SCREENS) {
            c.pause().stop();
        }
        SCREENS.clear();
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

    private static final int SIDE = 300;

    /** Draws through the points (1 to 9, row by row) on a pad laid out as a SIDE x SIDE square. */
    static void draw(GestureLockViewGroup pad, int... points) {
        shadowOf(Looper.getMainLooper()).idle();
        if (pad.getWidth() != SIDE) {
            pad.measure(View.MeasureSpec.makeMeasureSpec(SIDE, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(SIDE, View.MeasureSpec.EXACTLY));
            pad.layout(0, 0, SIDE, SIDE);
        }
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)] - 1;
            float x = SIDE / 6f + (p % 3) * SIDE / 3f;
            float y = SIDE / 6f + (p / 3) * SIDE / 3f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, x, y, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Calls a route of the stand-in server directly (set-up only). */
    static JSONObject call(String method, String route, String token, String body) {
        try {
            String u = AppTestSupport.SERVER.url() + "/?r=" + route + (token != null ? "&access_token=" + token : "");
            HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
