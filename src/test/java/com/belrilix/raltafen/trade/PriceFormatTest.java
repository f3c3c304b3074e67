/*
 * Checks PriceFormat's static helpers. They round prices half up to two decimals as text and as
 * float, write amounts as plain two-decimal text, and shift a break-even price by 0.16% in the
 * direction of the position. The showChange helper writes a signed change into a TextView and
 * colours it red, green or black.
 */
package com.belrilix.raltafen.trade;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.trade.data.PriceFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Price texts of the trade screens: amounts, the stop screen's break-even price, change colours. */
@RunWith(RobolectricTestRunner.class)
public class PriceFormatTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void priceTextRoundsHalfUpToTwoDecimals() {
        // 2.125 becomes 2.13, so the rounding is half up; half-even rounding would give 2.12.
        assertEquals("2.13", PriceFormat.formatPrice("2.125"));
    }

    @Test
    public void roundedPriceKeepsTwoDecimals() {
        // With a delta of 0, the returned float must equal the float literal 2.13 exactly.
        assertEquals(2.13f, PriceFormat.roundPrice(2.125), 0);
    }

    @Test
    public void amountTextHasTwoDecimalsWithoutGrouping() {
        // 1234567.891 keeps two decimals and shows no thousands separators.
        assertEquals("1234567.89", PriceFormat.formatAmount(1234567.891));
    }

    @Test
    public void longPositionPriceIsRaisedByPointSixteenPercent() {
        // 100 × 1.0016 = 100.16.
        assertEquals("100.16", PriceFormat.adjustPrice(true, 100));
    }

    @Test
    public void shortPositionPriceIsLoweredByPointSixteenPercent() {
        // 100 × 0.9984 = 99.84.
        assertEquals("99.84", PriceFormat.adjustPrice(false, 100));
    }

    @Test
    public void buyDirectionRaisesPriceAndOtherDirectionsLowerIt() {
        // 250 × 1.0016 = 250.40 for B and 250 × 0.9984 = 249.60 for S, with the trailing zero kept
        // in the text.
        assertEquals("250.40", PriceFormat.adjustPriceByDirection("B", 250));
        assertEquals("249.60", PriceFormat.adjustPriceByDirection("S", 250));
    }

    @Test
    public void riseShowsPlusSignInRed() {
        TextView view = new TextView(context);

        PriceFormat.showChange(context, view, 1.5);

        // A positive change gets an explicit plus sign and two decimals: 1.5 gives +1.50.
        assertEquals("+1.50", view.getText().toString());
        assertEquals(context.getResources().getColor(R.color.common_red_color), view.getCurrentTextColor());
    }

    @Test
    public void fallShowsInGreen() {
        TextView view = new TextView(context);

        PriceFormat.showChange(context, view, -0.25);

        assertEquals("-0.25", view.getText().toString());
        assertEquals(context.getResources().getColor(R.color.common_green_color), view.getCurrentTextColor());
    }

    @Test
    public void noChangeShowsInBlack() {
        TextView view = new TextView(context);

        PriceFormat.showChange(context, view, 0);

        assertEquals("0.00", view.getText().toString());
        // Zero counts as no rise. It gets no plus sign and plain black rather than a colour
        // resource.
        assertEquals(Color.BLACK, view.getCurrentTextColor());
    }
}
