/*
 * Runs one quote poll through MarketFetchTask on the test thread and checks that the quote table
 * it hands to the listener holds an AG row; setUp prepares the server and the HTTP client first.
 */
package com.belrilix.raltafen.market;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.market.alert.MarketFetchTask;
import com.raltafen.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The 2 s quote poll that feeds the watchlist, the home strip and the price alerts. */
@RunWith(RobolectricTestRunner.class)
public class QuotePollTest {

    private final AppTestSupport.Answer answer = new AppTestSupport.Answer();

    @Before
    public void setUp() {
        AppTestSupport.SERVER.url();
        HttpHelper.getInstance().initClient();
    }

    @Test
    public void pollHandsTheQuoteTableOn() throws Exception {
        MarketFetchTask task = new MarketFetchTask();
        task.setListener(answer);
        // run() is called once directly, and await then blocks until the listener answers.
        task.run();
        answer.await();

        assertNull(answer.error);
        JSONArray rows = new JSONObject((String) answer.value).getJSONArray("list");
        boolean silver = false;
        // Column 4 holds the ware code, the same column the price alerts read.
        for (int i = 0; i < rows.length(); i++) silver |= "AG".equals(rows.getJSONArray(i).getString(4));
        assertTrue(silver);
    }
}
