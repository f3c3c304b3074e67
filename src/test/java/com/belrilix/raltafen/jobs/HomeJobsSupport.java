package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import stubserver.Store;

/** Set-up shared by the home, news and community job tests: server, members, login, view lookups. */
final class HomeJobsSupport {

    private HomeJobsSupport() {
    }

    /** Points the app's HTTP client at the in-process server and starts logged out. */
    static void start() {
        AppTestSupport.useServer();
        RaltaFenApplication.logout();
    }

    /** The main screen, on its Home tab. */
    static RaltafenActivity home() {
        return AppTestSupport.open(RaltafenActivity.class, null);
    }

    static Store store() {
        return AppTestSupport.SERVER.store();
    }

    /** Registers a member with a nickname and logs it in; returns the mobile. */
    static String loggedInMember(Context context, String nickname) throws Exception {
        String mobile = AppTestSupport.register("secret1");
        store().member(mobile).nickname = nickname;
        AppTestSupport.login(mobile, "secret1");
        return mobile;
    }

    /** Lays a view out at phone size so lists and pagers create their rows. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** Waits until the list holds at least `count` rows, the first of the given type, and returns it laid out. */
    static ListView loaded(final ListView list, final Class<?> type, final int count) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= count
                        && type.isInstance(list.getAdapter().getItem(0));
            }
        });
        layout(list);
        return list;
    }

    /** The first view under root whose text equals the given text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Logs a member in through the server's login route and returns the token. */
    static String token(String mobile, String pass) throws Exception {
        JSONObject login = new JSONObject(AppTestSupport.fetch("/?r=member/login",
                new JSONObject().put("mobile", mobile).put("pass", pass).toString()));
        return login.getString("access_token");
    }

    /** Another member publishes a text post through the server's route; returns its bid. */
    static String publishAsOther(String text) throws Exception {
        String token = otherMember();
        JSONObject saved = new JSONObject(AppTestSupport.fetch("/?r=showbill/save&access_token=" + token,
                new JSONObject().put("text", text).toString()));
        if (saved.getInt("errcode") != 0) throw new AssertionError(saved.toString());
        return saved.getString("bid");
    }

    /** Registers another member with a nickname and returns its token. */
    static String otherMember() throws Exception {
        String mobile = AppTestSupport.register("secret1");
        store().member(mobile).nickname = "别人" + mobile.substring(7);
        return token(mobile, "secret1");
    }

    /** Comments on a post (commentId null) or replies to a comment through comment/addnew; returns the answer. */
    static JSONObject comment(String token, String bid, String text, String commentId) throws Exception {
        JSONObject body = new JSONObject().put("itemid", bid).put("info", text).put("model", "showbill");
        if (commentId != null) body.put("commentId", commentId);
        return new JSONObject(AppTestSupport.fetch("/?r=comment/addnew&access_token=" + token, body.toString()));
    }

    /** The comments of a post as comment/getlist gives them. */
    static org.json.JSONArray comments(String bid) throws Exception {
        return new JSONObject(AppTestSupport.fetch("/?r=comment/getlist&model=showbill&p=1&pagesize=100&id=" + bid, null))
                .getJSONArray("clist");
    }
}
