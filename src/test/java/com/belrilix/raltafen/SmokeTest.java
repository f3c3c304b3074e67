package com.belrilix.raltafen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("com.belrilix.raltafen", a.getPackageName());
        com.tencent.smtt.sdk.QbSdk.initX5Environment(a, null);
        new com.tencent.smtt.sdk.WebView(a).loadUrl("about:blank");
    }
}
