/*
 * Checks the chart URL builders, then loads chart lists over HTTP through MinuteChartLoader and
 * runs the results through the parsers the charts use. Each loading test goes through load(),
 * which hands the shared Answer to the loader and blocks until it reports. setUp calls
 * AppTestSupport.SERVER.url() and then initialises the HttpHelper client before any request is
 * made.
 */
package com.belrilix.raltafen.kline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.kline.api.KLineUrls;
import com.belrilix.raltafen.kline.bean.KDayEntity;
import com.belrilix.raltafen.kline.bean.KLineBean;
import com.belrilix.raltafen.kline.bean.MinuterEntity;
import com.belrilix.raltafen.kline.chart.MinuteChartLoader;
import com.belrilix.raltafen.kline.parser.MinutesDataConverter;
import com.belrilix.raltafen.kline.parser.StringKLineParser;
import com.raltafen.util.HttpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Chart lists fetched from the stand-in server with the URLs the ware detail builds. */
@RunWith(RobolectricTestRunner.class)
public class KLineLoadingTest {

    /**
     * Receives the loader's callback: tests read value for a result and error for a failure.
     */
    private final AppTestSupport.Answer answer = new AppTestSupport.Answer();

    @Before
    public void setUp() {
        AppTestSupport.SERVER.url();
        HttpHelper.getInstance().initClient();
    }

    /**
     * Builds a loader for the entity class the response is mapped into, points it at the URL and
     * waits on the Answer, so the entity can be read right after.
     */
    private void load(Class<?> entityClass, String url) {
        MinuteChartLoader loader = new MinuteChartLoader(entityClass);
        loader.setUri(url);
        loader.load(answer);
        answer.await();
    }

    @Test
    public void moneyFlowUrlNamesTheWareInLowerCase() {
        // The ware code goes into the path lower-cased, so "AG" becomes ag.
        assertEquals("http://api.quotes.example/k/K/getMF/goodsid/ag/type/m/time/090000",
                KLineUrls.getMoneyFlowUrl("AG"));
    }

    @Test
    public void hourListAsksForTheTabsScope() {
        // The tab number passed in (3 here) becomes the scope parameter; the count asked for is
        // fixed at 150.
        assertTrue(KLineUrls.getPreHourListUrl("CU", 3).endsWith("goodsId=CU&num=150&partnerId=njs&scope=3"));
    }

    @Test
    public void dailyListLoadsIntoDayCandles() {
        load(KDayEntity.class, KLineUrls.getPreDailyListUrl("AG"));

        KDayEntity entity = (KDayEntity) answer.value;
        assertEquals("200", entity.getRetCode());
        List<KLineBean> bars = new StringKLineParser().parse(entity.getRet());
        assertTrue(bars.size() > 1);
        for (KLineBean bar : bars) {
            // Holds only if open, close, high and low were read from the right columns of each
            // row.
            assertTrue(bar.high >= Math.max(bar.open, bar.close));
            assertTrue(bar.low <= Math.min(bar.open, bar.close));
        }
    }

    @Test
    public void intradayListLoadsAroundPreviousClose() {
        load(MinuterEntity.class, KLineUrls.getMoneyFlowUrl("AG"));

        MinuterEntity entity = (MinuterEntity) answer.value;
        MinutesDataConverter converter = new MinutesDataConverter();
        // Set before load so the converter centres its price range on the previous close.
        converter.setTitle(entity.getRet().getLastClosePrice());
        converter.load(entity.getRet().getData());
        float close = Float.parseFloat(entity.getRet().getLastClosePrice());
        assertTrue(converter.items.size() > 0);
        // The range is symmetric about the previous close, so the midpoint of max and min lands on
        // it within 0.01.
        assertEquals(close, (converter.maxPrice + converter.minPrice) / 2, 0.01);
    }

    @Test
    public void emptyUriFailsAtOnce() {
        MinuteChartLoader loader = new MinuteChartLoader(KDayEntity.class);
        // setUri was never called, so the failure arrives through the callback before load returns
        // and no await is needed.
        loader.load(answer);

        assertTrue(answer.error instanceof NullPointerException);
        assertNull(answer.value);
    }
}
