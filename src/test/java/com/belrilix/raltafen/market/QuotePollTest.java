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

import java.util.concurrent.Callable;

/** The 2 s quote poll that feeds the watchlist, the home strip and the price alerts. */
@RunWith(RobolectricTestRunner.class)
public class QuotePollTest {

    private String table;
    private Exception failure;

    @Before
    public void setUp() {
        AppTestSupport.SERVER.url();
        HttpHelper.getInstance().initClient();
    }

    @Test
    public void pollHandsTheQuoteTableOn() throws Exception {
        MarketFetchTask task = new MarketFetchTask();
        task.setListener(new MarketFetchTask.MarketFetchListener() {
            @Override
            public void onFailure(Exception e) {
                failure = e;
            }

            @Override
            public void onSuccess(String returnValue) {
                table = returnValue;
            }
        });

        task.run();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table != null || failure != null;
            }
        });

        assertNull(failure);
        JSONArray rows = new JSONObject(table).getJSONArray("list");
        boolean silver = false;
        for (int i = 0; i < rows.length(); i++) silver |= "AG".equals(rows.getJSONArray(i).getString(4));
        assertTrue(silver);
    }
}
