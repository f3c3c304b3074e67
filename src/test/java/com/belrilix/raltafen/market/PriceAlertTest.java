/*
 * Drives the singleton PriceAlertManager with quote tables passed straight to onSuccess, then
 * checks what it delivers, which notifications it posts and how it rewrites the saved rules. setUp
 * clears the rules stored under the rule key and reloads them, so each test starts with none
 * despite the shared instance. alert() saves a rule and reloads again, because the manager checks
 * only the rules it has loaded. The listener records what the manager hands on or the error it
 * reports.
 */
package com.belrilix.raltafen.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.market.alert.PriceAlertManager;
import com.belrilix.raltafen.ui.activity.home.KDetailsActivity;
import com.raltafen.util.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Price alerts: rules saved as the ware detail's 提醒 dialog saves them, checked against
 * each quote table (server-api §6) the poll brings.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceAlertTest {

    /**
     * Preference key holding the saved alert rules.
     */
    private static final String RULES = "market_notification";

    private PrefsHelper prefs;
    private PriceAlertManager manager;
    private List<List<String>> delivered;
    private Exception error;

    @Before
    public void setUp() {
        prefs = PrefsHelper.getInstance(RaltaFenApplication.getApplication());
        // Writing 0 under the key leaves no rules, and reloadRules then makes the singleton drop
        // the rules of earlier tests.
        prefs.putInt(RULES, 0);
        manager = PriceAlertManager.getInstance();
        manager.reloadRules();
        manager.setListener(new PriceAlertManager.PriceAlertListener() {
            @Override
            public void error(Exception e) {
                error = e;
            }

            @Override
            public void success(List<List<String>> listList) {
                delivered = listList;
            }
        });
    }

    /** Saves a rule as the 提醒 dialog does: code, upper, lower, "true". */
    private void alert(String code, String upper, String lower) {
        // The fourth entry "true" marks the rule as active; a fired rule has it turned to "false".
        prefs.saveMarketItem(RULES, new ArrayList<>(Arrays.asList(code, upper, lower, "true")));
        manager.reloadRules();
    }

    /** A quote table: one row of 40 strings per ware, code at 4 and last price at 6. */
    private static String table(String... codeAndLast) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < codeAndLast.length; i += 2) {
            JSONArray row = new JSONArray();
            // Every column starts as "0", and only column 1 is then set, to "90".
            for (int j = 0; j < 40; j++) row.put("0");
            row.put(1, "90");
            row.put(4, codeAndLast[i]);
            row.put(6, codeAndLast[i + 1]);
            list.put(row);
        }
        // Rows are wrapped under "list", the shape onSuccess reads.
        return new JSONObject().put("list", list).toString();
    }

    private ShadowNotificationManager notifications() {
        Context app = RaltaFenApplication.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void rowsGetTheWareNameInFront() throws Exception {
        manager.onSuccess(table("AG", "4100", "CU", "48000"));

        // A name is put in front of each row, pushing the code from column 4 to 5.
        assertEquals("白银", delivered.get(0).get(0));
        assertEquals("AG", delivered.get(0).get(5));
        assertEquals("铜", delivered.get(1).get(0));
        // The delivered list is the same object that getLatestData returns.
        assertTrue(delivered == manager.getLatestData());
    }

    @Test
    public void emptyAnswerIsAnError() {
        manager.onSuccess("");

        assertNotNull(error);
        assertNull(delivered);
    }

    @Test
    public void priceReachingTheUpperBoundNotifiesOnceAndTurnsTheRuleOff() throws Exception {
        // A lower bound of -10000 cannot be reached, so only the upper bound can fire.
        alert("AG", "4200", "-10000");

        manager.onSuccess(table("AG", "4200.5"));

        assertEquals(1, notifications().size());
        // The text names the bound that was reached, printed as a float (4200.0), not the price
        // 4200.5.
        assertEquals("价格已经到达4200.0 , 请及时关注!", text(notifications().getAllNotifications().get(0)));
        assertEquals("false", prefs.getMarketList(RULES).get(0).get(3));
        // The price is still above the bound, but the rule is now off, so no second notification
        // is posted.
        manager.onSuccess(table("AG", "4300"));
        assertEquals(1, notifications().size());
    }

    @Test
    public void priceReachingTheLowerBoundNotifies() throws Exception {
        // The upper bound 10000 is out of reach, and 3999 passes the lower bound.
        alert("AG", "10000", "4000");

        manager.onSuccess(table("AG", "3999"));

        assertEquals("价格已经到达4000.0 , 请及时关注!", text(notifications().getAllNotifications().get(0)));
    }

    @Test
    public void priceBetweenTheBoundsNotifiesNothing() throws Exception {
        alert("AG", "4200", "4000");

        manager.onSuccess(table("AG", "4100"));

        assertEquals(0, notifications().size());
    }

    @Test
    public void ruleOfAnotherWareIsNotChecked() throws Exception {
        alert("CU", "40000", "-10000");

        // 45000 would pass the CU bound, but the row is for AG, so the CU rule is not checked
        // against it.
        manager.onSuccess(table("AG", "45000"));

        assertEquals(0, notifications().size());
    }

    @Test
    public void firedAlertKeepsTheAlertsOfOtherWaresAndEachOpensItsWare() throws Exception {
        alert("AG", "4200", "-10000");
        alert("CU", "50000", "-10000");

        manager.onSuccess(table("AG", "4300"));

        // Firing AG's rule rewrites the list but keeps both rules and their order, with CU still
        // second.
        assertEquals(2, prefs.getMarketList(RULES).size());
        assertEquals("CU", prefs.getMarketList(RULES).get(1).get(0));
        manager.onSuccess(table("CU", "50100"));
        Intent agAlert = null;
        List<String> opened = new ArrayList<>();
        for (Notification n : notifications().getAllNotifications()) {
            Intent i = shadowOf(n.contentIntent).getSavedIntent();
            opened.add(i.getStringExtra("category"));
            if ("AG".equals(i.getStringExtra("category"))) agAlert = i;
        }
        // A TreeSet drops repeats and sorts, so this checks that the notifications open both wares
        // and no other.
        assertEquals(Arrays.asList("AG", "CU"), new ArrayList<>(new TreeSet<>(opened)));
        // the latest quotes hold no AG row: the detail takes its ware from the alert
        KDetailsActivity detail = AppTestSupport.open(KDetailsActivity.class, agAlert);
        // The buy button sends a broadcast, and its ware extra is read from the last broadcast
        // sent.
        detail.findViewById(R.id.kdetail_bottom_buy_btn).performClick();
        List<Intent> sent = shadowOf(RaltaFenApplication.getApplication()).getBroadcastIntents();
        assertEquals("AG", sent.get(sent.size() - 1).getStringExtra("ware"));
    }
}
