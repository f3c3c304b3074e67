package com.belrilix.raltafen.jobs;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's clock makes SystemClock.sleep return at once. The trade screens' poll threads
 * (HoldFragment, BuySellFragmentNew) sleep between requests, so under it they post without pause
 * and the main looper never goes idle. With this shadow a background thread really sleeps; the
 * main thread still only moves the fake clock.
 */
@Implements(SystemClock.class)
public class BackgroundSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.advanceBy(java.time.Duration.ofMillis(millis));
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
