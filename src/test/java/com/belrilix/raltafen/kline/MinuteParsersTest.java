/*
 * Loads rows of strings into the intraday converter and the five-day parser and checks the price
 * range, percent changes and day labels they compute. Rows come from row() or from prices(), which
 * gives one row per price at successive minutes from 09:00. assertIntradayRange sets an optional
 * previous close before load, because the range is centred on that close when given and on the
 * first price otherwise. The half-width of the range is the largest distance of any price from
 * that centre.
 */
package com.belrilix.raltafen.kline;

import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import com.belrilix.raltafen.kline.bean.MinutesBean;
import com.belrilix.raltafen.kline.parser.MinutesDataConverter;
import com.belrilix.raltafen.kline.parser.MinutesKLineParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The intraday (分时) and five-day charts: rows [time, price, avgPrice, x, "pct%", volume] as
 * server-api §7 and §8 give them.
 */
@RunWith(RobolectricTestRunner.class)
public class MinuteParsersTest {

    private static List<String> row(String time, String price, String avg, String pct, String vol) {
        // Column 3 is always "0"; avg fills the average-price column, and pct is the percent text
        // as the server writes it.
        return Arrays.asList(time, price, avg, "0", pct, vol);
    }

    private static List<List<String>> prices(String... prices) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < prices.length; i++) {
            // Price i is at minute 900 + i, so the third price has time 201701030902; its average
            // equals the price and its volume is 10 + i.
            rows.add(row("201701030" + (900 + i), prices[i], prices[i], "0.10%", "" + (10 + i)));
        }
        return rows;
    }

    /** Loads the prices after the previous close (null: none given) and checks the chart's price range. */
    private static void assertIntradayRange(String previousClose, float max, float min, String... prices) {
        MinutesDataConverter converter = new MinutesDataConverter();
        if (previousClose != null) converter.setTitle(previousClose);

        converter.load(prices(prices));

        assertEquals(max, converter.maxPrice, 0.0001);
        assertEquals(min, converter.minPrice, 0.0001);
    }

    @Test
    public void intradayRangeIsCentredOnPreviousCloseByTheFurtherHigh() {
        // High 105 is 5 from 100 and low 98 only 2, so the range is 100 ± 5.
        assertIntradayRange("100", 105f, 95f, "100", "105", "98");
    }

    @Test
    public void intradayRangeIsCentredOnPreviousCloseByTheFurtherLow() {
        // Low 90 is 10 away against 1 for the high, so the range is 100 ± 10.
        assertIntradayRange("100", 110f, 90f, "100", "101", "90");
    }

    @Test
    public void intradayWithoutPreviousCloseCentresOnFirstPrice() {
        // The first price gives the centre 100; 103 is 3 away and 99 only 1, so the range is 97 to
        // 103.
        assertIntradayRange(null, 103f, 97f, "100", "103", "99");
    }

    @Test
    public void intradayPercentTextBecomesFractionAndEmptyIsZero() {
        MinutesDataConverter converter = new MinutesDataConverter();
        converter.setTitle("100");
        List<List<String>> rows = new ArrayList<>();
        rows.add(row("201701030900", "100", "100", "", "5"));
        rows.add(row("201701030901", "100.5", "100.2", "0.50%", "7"));
        rows.add(row("201701030902", "98.8", "99.9", "-1.20%", "9"));

        converter.load(rows);

        List<MinutesBean> items = converter.items;
        assertEquals(3, items.size());
        assertEquals(0f, items.get(0).per, 0.000001);
        assertEquals(0.005f, items.get(1).per, 0.000001);
        // Percent text becomes a fraction, so -1.20% is -0.012, while pers keeps the text.
        assertEquals(-0.012f, items.get(2).per, 0.000001);
        assertEquals("-1.20%", items.get(2).pers);
        assertEquals(100.2f, items.get(1).avprice, 0.0001);
        assertEquals(98.8f, items.get(2).cjprice, 0.0001);
        // maxChange is the largest absolute fraction, here taken from the negative row.
        assertEquals(0.012f, converter.maxChange, 0.000001);
        assertEquals(9f, converter.maxVolume, 0);
    }

    @Test
    public void intradayRowWithUnreadableNumbersIsKeptWithZeroes() {
        MinutesDataConverter converter = new MinutesDataConverter();
        converter.setTitle("100");
        List<List<String>> rows = new ArrayList<>();
        rows.add(row("201701030900", "100", "100", "0.00%", "5"));
        rows.add(row("201701030901", "101", "--", "1.00%", "--"));

        converter.load(rows);

        MinutesBean bean = converter.items.get(1);
        assertEquals("201701030901", bean.time);
        assertEquals(101f, bean.cjprice, 0.0001);
        assertEquals(0f, bean.avprice, 0);
        // The readable 1.00% still leaves per at 0 in this row, while the price and the raw volume
        // text are kept.
        assertEquals(0f, bean.per, 0);
        assertEquals(0f, bean.cjnum, 0);
        assertEquals("--", bean.tatals);
    }

    @Test
    public void fiveDayRangeIsCentredOnFirstPrice() {
        MinutesKLineParser parser = new MinutesKLineParser();

        parser.load(prices("50", "51", "48"));

        // No previous close is given to this parser: the first price 50 is the centre and 48 is
        // furthest at 2, so the range is 48 to 52.
        assertEquals(52f, parser.maxPrice, 0.0001);
        assertEquals(48f, parser.minPrice, 0.0001);
        // The 0.10% text from prices() gives 0.001.
        assertEquals(0.001f, parser.items.get(1).per, 0.000001);
    }

    /** A five-day row with an empty percent still loads, its change shown as 0. */
    @Test
    public void fiveDayEmptyPercentIsZero() {
        MinutesKLineParser parser = new MinutesKLineParser();
        List<List<String>> rows = new ArrayList<>();
        rows.add(row("201701030900", "50", "50", "", "5"));
        rows.add(row("201701030901", "51", "50.5", "2.00%", "7"));

        parser.load(rows);

        assertEquals(2, parser.items.size());
        assertEquals(0f, parser.items.get(0).per, 0);
        assertEquals(0.02f, parser.items.get(1).per, 0.000001);
        assertEquals(51f, parser.items.get(1).cjprice, 0.0001);
    }

    @Test
    public void fiveDayLabelsShowEachDaysMonthAndDay() {
        MinutesKLineParser parser = new MinutesKLineParser();
        List<List<String>> rows = new ArrayList<>();
        // 5041 rows: i / 1260 steps the day from the 6th to the 10th, and the 10th takes rows 3780
        // to 5040.
        for (int i = 0; i <= 5040; i++) {
            String day = String.format("201702%02d", 6 + i / 1260);
            rows.add(row(day + "0900", "50", "50", "0.00%", "1"));
        }

        parser.load(rows);
        SparseArray<String> labels = parser.getDayLabels();

        // One label per distinct day, formatted month-day.
        assertEquals(5, labels.size());
        assertEquals("02-06", labels.valueAt(0));
        assertEquals("02-07", labels.valueAt(1));
        assertEquals("02-08", labels.valueAt(2));
        assertEquals("02-09", labels.valueAt(3));
        assertEquals("02-10", labels.valueAt(4));
    }
}
