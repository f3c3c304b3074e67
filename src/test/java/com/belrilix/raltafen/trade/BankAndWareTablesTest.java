/*
 * Checks two lookup tables through their static methods. BankTable maps a bank name to an icon
 * resource and a limit text, and WareNames maps ware codes to names, a display label and a trade
 * direction. The last two tests share the application's default SharedPreferences and the static
 * currentWareId, so a saved ware carries over between calls.
 */
package com.belrilix.raltafen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.BankTable;
import com.belrilix.raltafen.trade.data.WareNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bank table of the deposit/withdraw screens and the ware tables of the trade screens. */
@RunWith(RobolectricTestRunner.class)
public class BankAndWareTablesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listedBankGetsItsOwnIconAndLimit() {
        assertEquals(R.mipmap.bank_icon_js, BankTable.getBankIcon("建设银行"));
        assertEquals("单笔5万,单日20万", BankTable.getBankLimit("建设银行"));
    }

    @Test
    public void unlistedBankHasNoIconAndNoLimit() {
        // An unlisted bank is expected to give -1 instead of a resource id, and null rather than a
        // limit text.
        assertEquals(-1, BankTable.getBankIcon("花旗银行"));
        assertNull(BankTable.getBankLimit("花旗银行"));
    }

    @Test
    public void everyWareCodeFindsItsOwnNames() {
        for (String code : WareNames.wareCodes) {
            String display = WareNames.getWareDisplayName(code);
            // Each code must show as "[南]" plus its name plus the code, optionally with "10g"
            // between name and code. For example, silver shows as [南]白银10gAG. The message names
            // the failing code and its label.
            assertTrue(code + " -> " + display, display.equals("[南]" + WareNames.getWareName(code) + code)
                    || display.equals("[南]" + WareNames.getWareName(code) + "10g" + code));
        }
    }

    @Test
    public void unknownWareCodeShowsSilverName() {
        // An unknown code falls back to the silver label even though its own name is empty.
        assertEquals("[南]白银10gAG", WareNames.getWareDisplayName("XX"));
        assertEquals("", WareNames.getWareName("XX"));
    }

    @Test
    public void onlyBShowsBuy() {
        assertEquals("买", WareNames.getTradeDirection("B"));
        // S is expected to give sell.
        assertEquals("卖", WareNames.getTradeDirection("S"));
    }

    @Test
    public void chosenWareIsRestoredOnNextStart() {
        // This first load is done before saving, so the later load is a second call that must
        // still pick up the newly saved value.
        WareNames.loadWare(context);
        WareNames.saveWare(context, "CU");
        // Overwriting the static field checks that loadWare reads the stored value and resets
        // currentWareId from it, rather than returning the field as it stands.
        WareNames.currentWareId = "AG";

        assertEquals("CU", WareNames.loadWare(context));
        assertEquals("CU", WareNames.currentWareId);
    }

    @Test
    public void silverIsTheDefaultWare() {
        // Clearing the preferences removes what an earlier test saved, so AG must come from the
        // default and not from storage.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();

        assertEquals("AG", WareNames.loadWare(context));
    }
}
