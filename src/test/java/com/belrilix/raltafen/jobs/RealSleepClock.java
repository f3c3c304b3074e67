package com.belrilix.raltafen.jobs;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Instant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The paused clock of Robolectric, except that SystemClock.sleep on a background thread really
 * sleeps. The app's pollers (HoldFragment, BuySellFragmentNew: a thread that sleeps 3 s, then
 * posts a request to the main thread) would otherwise spin without pause, since the paused clock
 * only moves its time forward on sleep. Set for all tests in robolectric.properties.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        // Like SystemClock.sleep on a device: an interrupt doesn't cut the sleep short, it is only
        // set again at the end (returning at once would let the polling loops spin).
        long end = Instant.now().toEpochMilli() + millis;
        boolean interrupted = false;
        long left = millis;
        while (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
            left = end - Instant.now().toEpochMilli();
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Implementation
    protected static boolean setCurrentTimeMillis(long millis) {
        return ShadowPausedSystemClock.setCurrentTimeMillis(millis);
    }

    @Implementation
    protected static long uptimeMillis() {
        return ShadowPausedSystemClock.uptimeMillis();
    }

    @Implementation
    protected static long uptimeNanos() {
        return ShadowPausedSystemClock.uptimeNanos();
    }

    @Implementation
    protected static long elapsedRealtime() {
        return ShadowPausedSystemClock.elapsedRealtime();
    }

    @Implementation
    protected static long elapsedRealtimeNanos() {
        return ShadowPausedSystemClock.elapsedRealtimeNanos();
    }

    @Implementation
    protected static long currentThreadTimeMillis() {
        return ShadowPausedSystemClock.currentThreadTimeMillis();
    }

    @Implementation
    protected static long currentThreadTimeMicro() {
        return ShadowPausedSystemClock.currentThreadTimeMicro();
    }

    @Implementation
    protected static long currentTimeMicro() {
        return ShadowPausedSystemClock.currentTimeMicro();
    }

    @Implementation
    protected static long currentNetworkTimeMillis() {
        return ShadowPausedSystemClock.currentNetworkTimeMillis();
    }
}
