package com.belrilix.raltafen.jobs;


import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.Store;

/**
 * Set-up shared by the Me / settings / messages job tests: members registered on the
 * stand-in server, logged in through the app's own UserManager, trade accounts opened through the
 * server's account-opening routes, and the main screen's Me tab.
 */
final class MeSetup {
    static final String PASS = "abc123";
    static final String TRADE_PWD = "trade123";
    static final String FUND_PWD = "654321";

    private MeSetup() {
    }

    /** Before each test: the app's HTTP client pointed at the stand-in server, nobody logged in. */
    static void before() {
        AppTestSupport.useServer();
        RaltaFenApplication.setUser(null);
    }

    static Store store() {
        return AppTestSupport.SERVER.store();
    }

    /** Registers a new member on the server (SMS code, then member/register) and returns its mobile. */
    static String registerMember() {
        return AppTestSupport.register(PASS);
    }

    /** Logs in through the app's UserManager (member/login, then member/getuserinfo). */
    static UserBean login(String mobile) {
        final UserBean user = AppTestSupport.login(mobile, PASS);
        // the login ends with the public address (r=ip/get) put on the user
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "127.0.0.1".equals(user.getIpAddress());
            }
        });
        return user;
    }

    /** A new member, logged in. */
    static UserBean loggedInMember() {
        return login(registerMember());
    }

    /**
     * A new member with an opened and signed trade account whose trade and fund passwords are set,
     * logged in so the app holds the account data, and logged in to the exchange (011001), so the
     * user carries a trade token.
     */
    static UserBean tradingMember() {
        String mobile = registerMember();
        AppTestSupport.openTradeAccount(mobile, PASS, TRADE_PWD, FUND_PWD);
        UserBean user = login(mobile);
        tradeLogin(user, TRADE_PWD);
        return user;
    }

    /** Exchange login (MIS 011001) with a trade password; a success puts the TOKEN on the user. */
    static JSONObject tradeLogin(UserBean user, String tradePwd) {
        JSONObject answer = AppTestSupport.tradeLogin(user.getTradeId(), tradePwd);
        if ("0".equals(answer.optString("STATE"))) {
            user.setTradeToken(answer.optString("TOKEN"));
        }
        return answer;
    }

    /** The main screen as the app opens it after the splash, with the Me tab tapped. */
    static RaltafenActivity meTab() {
        RaltafenActivity main = AppTestSupport.open(RaltafenActivity.class, null);
        ((RadioButton) main.findViewById(R.id.raltafen_button_4)).performClick();
        final RaltafenActivity shown = main;
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.findViewById(R.id.person_content_login).isShown();
            }
        });
        return main;
    }

    /** The intent the activity started last, or null. */
    static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until a map the server keeps holds the value under the key. */
    static void waitForValue(final java.util.Map<String, String> map, final String key, final String value) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (store()) {
                    return value.equals(map.get(key));
                }
            }
        });
    }

    /** Waits until the latest toast is the given text. */}
