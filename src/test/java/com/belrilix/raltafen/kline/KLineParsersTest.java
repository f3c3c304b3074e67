/*
 * Feeds hand-built rows to the k-line parsers and checks the bars, volumes and moving averages
 * they produce. The minute parsers take rows of doubles; assertMerged builds skip + 2 * group such
 * rows and expects exactly one merged bar whose open, close, extremes, summed volume and date come
 * from the right rows. The day parser takes rows of strings, and fillEntries then turns parsed
 * bars into candle and moving-average entries whose lengths and first values are checked. The last
 * test changes the default locale and restores it in finally.
 */
package com.belrilix.raltafen.kline;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.kline.bean.KLineBean;
import com.belrilix.raltafen.kline.chart.KLineDataSource;
import com.belrilix.raltafen.kline.parser.Aggregate15KLineParser;
import com.belrilix.raltafen.kline.parser.Aggregate30KLineParser;
import com.belrilix.raltafen.kline.parser.Aggregate5KLineParser;
import com.belrilix.raltafen.kline.parser.DailyKLineParser;
import com.belrilix.raltafen.kline.parser.KLineDataConverter;
import com.belrilix.raltafen.kline.parser.StringKLineParser;
import com.belrilix.raltafen.kline.view.MyLeftMarkerView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The k-line tabs of the ware detail: day/week/month/hour lists (strings, server-api §8) and the
 * minute list (numbers) taken as it is or merged into 5/15/30-minute bars.
 */
@RunWith(RobolectricTestRunner.class)
public class KLineParsersTest {

    /** Minute row [open, high, low, close, volume, volumeText, yyyyMMddHHmm] for minute i after 09:00. */
    private static List<Double> minuteRow(int i) {
        // The minute count i is split into hours past 9 and minutes: i = 75 gives 10:15, so time
        // 201701031015.
        double time = 201701030000.0 + (9 + i / 60) * 100 + i % 60;
        // Open climbs with i while high and low cycle with periods 11 and 7, so a group's extremes
        // fall on other rows than its first and last; volume grows by one per row, making each
        // group's sum distinct.
        return Arrays.asList(10.0 + i, 20.0 + (i * 7 % 11), 5.0 - (i * 5 % 7), 12.0 + i % 4,
                100.0 + i, 100.0 + i, time);
    }

    private static List<List<Double>> minuteRows(int n) {
        List<List<Double>> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) rows.add(minuteRow(i));
        return rows;
    }

    /** Day row [date, open, close, high, low, _, _, volume], all strings. */
    private static List<String> dayRow(String date, float open, float close, float high, float low, float vol) {
        // Close sits before high here, and the two unused columns are filled with "0" so volume
        // lands at index 7.
        return Arrays.asList(date, "" + open, "" + close, "" + high, "" + low, "0", "0", "" + vol);
    }

    /**
     * With skip + 2 * group rows: the head rows are skipped, the first group makes one bar (open of
     * its first row, close of its last, highest high, lowest low, summed volume, dated by the row
     * after it) and the last group, with no row after it, is dropped.
     */
    private static void assertMerged(KLineDataSource<KLineBean, Double> parser, int skip, int group) {
        // For skip 2 and group 3 this gives 8 rows: rows 0-1 are skipped, rows 2-4 form the bar,
        // and rows 5-7 have no row after them and are dropped.
        List<List<Double>> rows = minuteRows(skip + 2 * group);
        List<KLineBean> bars = parser.parse(rows);

        assertEquals(1, bars.size());
        KLineBean bar = bars.get(0);
        float high = Float.NEGATIVE_INFINITY, low = Float.POSITIVE_INFINITY, vol = 0;
        // Expected extremes and volume over the first group only, rows skip to skip + group - 1.
        for (int i = skip; i < skip + group; i++) {
            high = Math.max(high, rows.get(i).get(1).floatValue());
            low = Math.min(low, rows.get(i).get(2).floatValue());
            vol += rows.get(i).get(4).floatValue();
        }
        assertEquals(rows.get(skip).get(0), bar.open, 0.0001);
        assertEquals(rows.get(skip + group - 1).get(3), bar.close, 0.0001);
        assertEquals(high, bar.high, 0.0001);
        assertEquals(low, bar.low, 0.0001);
        assertEquals(vol, bar.vol, 0.0001);
        // The date is the next group's first row printed without decimals; for skip 2 and group 3
        // that is row 5, 201701030905.
        assertEquals(String.format("%.0f", rows.get(skip + group).get(6)), bar.date);
        // With a single bar, the largest volume is that bar's volume.
        assertEquals(vol, parser.maxVolume, 0.0001);
    }

    @Test
    public void fiveMinuteTabMergesThreeRowsAfterTwo() {
        assertMerged(new KLineDataConverter(), 2, 3);
    }

    @Test
    public void aggregate5MergesFiveRowsAfterFour() {
        assertMerged(new Aggregate5KLineParser(), 4, 5);
    }

    @Test
    public void aggregate15MergesFifteenRowsAfterFourteen() {
        assertMerged(new Aggregate15KLineParser(), 14, 15);
    }

    @Test
    public void aggregate30MergesThirtyRowsAfterTwentyNine() {
        assertMerged(new Aggregate30KLineParser(), 29, 30);
    }

    @Test
    public void oneMinuteTabReadsColumnsAndZeroesVolumeAt0901() {
        DailyKLineParser parser = new DailyKLineParser();
        List<List<Double>> rows = Arrays.asList(
                Arrays.asList(10.0, 12.0, 9.0, 11.0, 500.0, 500.0, 201701030901.0),
                Arrays.asList(11.0, 13.0, 10.5, 12.5, 300.0, 300.0, 201701030902.0));

        List<KLineBean> bars = parser.parse(rows);

        KLineBean second = bars.get(1);
        assertEquals("201701030902", second.date);
        assertEquals(11f, second.open, 0);
        assertEquals(13f, second.high, 0);
        assertEquals(10.5f, second.low, 0);
        assertEquals(12.5f, second.close, 0);
        assertEquals(300f, second.vol, 0);
        // The 09:01 row keeps its prices but its volume of 500 becomes 0, which is also why
        // maxVolume is 300 rather than 500.
        assertEquals(0f, bars.get(0).vol, 0);
        assertEquals(300f, parser.maxVolume, 0);
    }

    @Test
    public void dayListReadsCloseBeforeHighAndVolumeFromColumn7() {
        StringKLineParser parser = new StringKLineParser();
        List<List<String>> rows = new ArrayList<>();
        rows.add(dayRow("20170103", 100f, 102f, 105f, 99f, 1500f));
        rows.add(dayRow("20170104", 102f, 101f, 103f, 100f, 2500f));

        List<KLineBean> bars = parser.parse(rows);

        KLineBean bar = bars.get(0);
        assertEquals("20170103", bar.date);
        assertEquals(100f, bar.open, 0);
        assertEquals(102f, bar.close, 0);
        assertEquals(105f, bar.high, 0);
        assertEquals(99f, bar.low, 0);
        assertEquals(1500f, bar.vol, 0);
        // maxVolume covers every row, so it comes from the second day, not from the bar checked
        // above.
        assertEquals(2500f, parser.maxVolume, 0);
    }

    @Test
    public void dayChartMovingAveragesStartWithAFullWindow() {
        StringKLineParser parser = new StringKLineParser();
        List<List<String>> rows = new ArrayList<>();
        // Close equals i (0 to 29) and volume 10 * i, so each average is a mean of consecutive
        // integers.
        for (int i = 0; i < 30; i++) rows.add(dayRow(String.format("201701%02d", i + 1), 10, i, 20, 1, 10 * i));

        parser.fillEntries(parser.parse(rows));

        assertEquals(30, parser.candleEntries.size());
        // A 5-bar average first exists at index 4, leaving 30 - 5 + 1 = 26 entries; its first
        // value is the mean of closes 0..4, which is 2.
        assertEquals(26, parser.ma5Candle.size());
        assertEquals(4, parser.ma5Candle.get(0).getXIndex());
        assertEquals((0 + 1 + 2 + 3 + 4) / 5f, parser.ma5Candle.get(0).getVal(), 0.0001);
        assertEquals(21, parser.ma10Candle.size());
        assertEquals(4.5f, parser.ma10Candle.get(0).getVal(), 0.0001);
        assertEquals(11, parser.ma20Volume.size());
        // The 20-bar volume average starts at index 19, giving 30 - 20 + 1 = 11 entries; the first
        // is 10 times the mean of 0..19, which is 95.
        assertEquals(95f, parser.ma20Volume.get(0).getVal(), 0.0001);
        assertEquals(1, parser.ma30Candle.size());
        // Only one full 30-bar window exists; it ends at index 29 with mean 14.5.
        assertEquals(14.5f, parser.ma30Candle.get(0).getVal(), 0.0001);
        assertEquals(29, parser.ma30Candle.get(0).getXIndex());
    }

    @Test
    public void oneMinuteChartLongAverageSpansTwentyBars() {
        DailyKLineParser parser = new DailyKLineParser();
        List<List<Double>> rows = minuteRows(20);

        parser.fillEntries(parser.parse(rows));

        float sum = 0;
        for (List<Double> row : rows) sum += row.get(3).floatValue();
        // Twenty rows are enough for one entry at index 19, so on the minute chart this list
        // averages 20 bars, not 30.
        assertEquals(1, parser.ma30Candle.size());
        assertEquals(19, parser.ma30Candle.get(0).getXIndex());
        assertEquals(sum / 20f, parser.ma30Candle.get(0).getVal(), 0.0001);
    }

    /** The volume marker of the k-line chart shows 34500 as 3.45 with a dot under a decimal-comma locale too. */
    @Test
    public void volumeMarkerShowsADotUnderAGermanLocale() {
        Locale before = Locale.getDefault();
        // A decimal-comma locale would print 3,45 if the marker formatted with the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            MyLeftMarkerView2 marker = new MyLeftMarkerView2(RuntimeEnvironment.getApplication(), R.layout.mymarkerview);
            // 34500 is shown divided by 10000 with two decimals.
            marker.setData(34500f);
            marker.refreshContent(null, null);
            assertEquals("3.45", ((TextView) marker.findViewById(R.id.marker_tv)).getText().toString());
        } finally {
            // Restored in finally so the changed default cannot leak into later tests, even when
            // the assert fails.
            Locale.setDefault(before);
        }
    }
}
