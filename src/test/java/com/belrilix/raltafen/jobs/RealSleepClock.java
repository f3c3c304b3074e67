package com.belrilix.raltafen.jobs;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The polling threads of the trade screens (BuySellFragmentNew, HoldFragment, TradeStopActivity)
 * wait with SystemClock.sleep and then post to the main thread. Robolectric's clock only advances
 * on sleep, so such a thread would post without pause and flood the main looper. Off the main
 * thread this clock sleeps for real, as on a device; on the main thread it keeps Robolectric's.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
