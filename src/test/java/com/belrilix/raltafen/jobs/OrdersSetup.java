package com.belrilix.raltafen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.account.UserManager;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.fragment.TradeFragment;
import com.raltafen.util.HttpHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
 * Preconditions of the order, holding and stop-order jobs: a member with an opened and signed
 * trade account and funds, created through the stand-in server's own routes, logged in with the
 * app's UserManager and holding a trade token (as TradeLoginFragment leaves it after ADP 011001).
 */
final class OrdersSetup {
    static final String PASS = "secret1";
    static final String TRADE_PWD = "trade12";
    static final String FUND_PWD = "123456";
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    final String mobile;
    final Store.Member member;
    final String tradeToken;

    private OrdersSetup(String mobile, Store.Member member, String tradeToken) {
        this.mobile = mobile;
        this.member = member;
        this.tradeToken = tradeToken;
    }

    static Store store() {
        return AppTestSupport.SERVER.store();
    }

    /** A new trader with the given funds, logged in to the app and to the exchange. */
    static OrdersSetup trader(double funds) throws Exception {
        AppTestSupport.SERVER.url();
        HttpHelper.getInstance().initClient();
        final String mobile = "139" + String.format("%08d", SEQ.incrementAndGet());
        String code = get("/?r=sms/getcode&mobile=" + mobile + "&vtype=reg").getString("code");
        check(post("/?r=member/register", "{\"mobile\":\"" + mobile + "\",\"pass\":\"" + PASS
                + "\",\"code\":\"" + code + "\"}"));
        String token = post("/?r=member/login", "{\"mobile\":\"" + mobile + "\",\"pass\":\"" + PASS + "\"}")
                .getString("access_token");
        String order = post("/?r=csrpme/zstgetsigncode&access_token=" + token,
                "{\"idcard\":\"110101199003074514\",\"truename\":\"张三\",\"bank\":\"工商银行\","
                        + "\"bankcode\":\"102\",\"bankcardid\":\"6222020200112233445\",\"mobile\":\"" + mobile + "\"}")
                .getString("ORDERNO");
        check(post("/?r=csrpme/zstopenaccount&access_token=" + token, "{\"bank\":\"工商银行\",\"bankcode\":\"102\","
                + "\"bankcardid\":\"6222020200112233445\",\"ORDERNO\":\"" + order
                + "\",\"verifycode\":\"" + store().lastSmsCode(mobile, "sign") + "\"}"));
        check(post("/?r=csrpme/opensetpwd&access_token=" + token, "{\"tradepwd\":\"" + TRADE_PWD
                + "\",\"tradepwd2\":\"" + TRADE_PWD + "\",\"fundpwd\":\"" + FUND_PWD + "\",\"fundpwd2\":\""
                + FUND_PWD + "\"}"));
        Store.Member m = store().member(mobile);
        synchronized (store()) {
            m.balance = funds;
        }
        JSONObject login = get("/MIS-Adapter/openJqAdapter.action?ADAPTER=011001&TRADERID=" + m.traderId
                + "&TRADEPASS=" + TRADE_PWD + "&TYPE=0&IPADDRESS=127.0.0.1");
        String tradeToken = login.getString("TOKEN");

        final boolean[] done = new boolean[2];
        UserManager.getInstance().login(RuntimeEnvironment.getApplication(), mobile, PASS,
                new UserManager.LoginCallback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        done[0] = true;
                        done[1] = success;
                    }
                });
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        assertTrue("app login", done[1]);
        RaltaFenApplication.getCurrentUser().setTradeToken(tradeToken);
        return new OrdersSetup(mobile, m, tradeToken);
    }

    /** Places an order for this trader straight at the exchange (a precondition, not a job). */
    JSONObject adapter(String adapterAndParams) throws Exception {
        return get("/MIS-Adapter/openJqAdapter.action?ADAPTER=" + adapterAndParams + "&TOKEN=" + tradeToken
                + "&TRADERID=" + member.traderId);
    }

    private static final java.util.List<ActivityController<?>> OPEN = new java.util.ArrayList<>();

    /** Builds an activity and remembers it, so that closeAll can take it through its end. */
    static <T extends android.app.Activity> T open(Class<T> type, android.content.Intent intent) {
        ActivityController<T> c = (intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent)).setup();
        OPEN.add(c);
        return c.get();
    }

    /** Starts the activity the given one started last (as AppTestSupport.follow), remembering it. */
    static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        android.content.Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("did not start " + type.getName() + ": " + next);
        }
        return open(type, next);
    }

    /**
     * Pauses and destroys every activity opened here, newest first, so that the screens stop
     * their polling threads before the next test builds a new application.
     */
    static void closeAll() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                OPEN.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        OPEN.clear();
        // The screens' polling threads end at their next wake-up; wait a while for those sleeping
        // now, so few outlive the test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals(RealSleepClock.class.getName())) {
                    t.interrupt();
                    try {
                        t.join(1000);
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                    }
                    break;
                }
            }
        }
        // a woken thread may still post one last refresh; let it and its answer land in this test
        AppTestSupport.settle(800);
    }

    /** The main screen with the trade tab open; returns its TradeFragment. */
    static TradeFragment openTradeTab(RaltafenActivity[] out) {
        RaltafenActivity activity = open(RaltafenActivity.class, null);
        activity.findViewById(R.id.raltafen_button_2).performClick();
        AppTestSupport.settle(200);
        out[0] = activity;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TradeFragment) return (TradeFragment) f;
        }
        throw new AssertionError("no TradeFragment");
    }

    static void click(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) throw new AssertionError("no view " + id);
        v.performClick();
    }

    static void check(JSONObject o) throws Exception {
        assertEquals(o.toString(), 0, o.getInt("errcode"));
    }

    static JSONObject get(String path) throws Exception {
        return call(path, null);
    }

    static JSONObject post(String path, String body) throws Exception {
        return call(path, body);
    }

    private static JSONObject call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.SERVER.url() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            OutputStream os = c.getOutputStream();
            os.write(body.getBytes(StandardCharsets.UTF_8));
            os.close();
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    /** Text of the last toast: the app's own toast views carry it in toast_warn_text. */
    static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return null;
        View v = t.getView();
        if (v != null && v.findViewById(R.id.toast_warn_text) != null) {
            return ((android.widget.TextView) v.findViewById(R.id.toast_warn_text)).getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        };
    }
}
