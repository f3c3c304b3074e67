package com.belrilix.raltafen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.home.KDetailsActivity;
import com.raltafen.util.HttpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** Home screen jobs 9-15: quote strip, banner, ticker, countdown, live, info pages, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.SERVER.url();
        HttpHelper.getInstance().initClient();
    }

    private RaltafenActivity home() {
        return Robolectric.buildActivity(RaltafenActivity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Job 9: the strip fills with the watchlist quotes; a tap opens the ware's K-line for a result. */
    @Test
    public void quoteStripShowsWatchlistAndOpensKLine() {
        RaltafenActivity activity = home();
        final RecyclerView strip = (RecyclerView) activity.findViewById(R.id.h2_new_marker_recycler);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                strip.layout(0, 0, 1080, strip.getMeasuredHeight());
                return strip.getChildCount() > 0
                        && text(strip.getChildAt(0), R.id.h2_vp_gv_item_name).equals("[南]白银");
            }
        });
        assertEquals(6, strip.getAdapter().getItemCount());
        String price = text(strip.getChildAt(0), R.id.h2_vp_gv_item_price);
        assertEquals(AppTestSupport.SERVER.store().price("AG"), Double.parseDouble(price), 5.0);

        strip.getChildAt(0).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(6, started.requestCode);
        assertEquals(KDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("AG", started.intent.getStringExtra("category"));
    }
}
