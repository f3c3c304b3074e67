package com.belrilix.raltafen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrilix.raltafen.jobs.RealSleepClock;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Instant;
import java.util.Timer;

import okhttp3.OkHttpClient;

/**
 * Robolectric uses this in place of RaltaFenApplication (its "Test" prefix rule). Each test is a new
 * start of the app, as a new process would be: the app's singletons and its held user are dropped,
 * the stand-in server is started and raltafen.server is set before the app builds its HTTP client.
 */
public class TestRaltaFenApplication extends RaltaFenApplication {
    @Override
    public void onCreate() {
        // Test classes of another Robolectric sandbox have their own server: point at this one.
        System.setProperty("raltafen.server", AppTestSupport.SERVER.url());
        File root = new File("target/classes");
        // first the earlier singletons' timers stop (PriceAlertManager polls for good), then they go
        dropSingletons(root, new File(root, "com/belrilix/raltafen"), false);
        finishEarlierRequests();
        dropSingletons(root, new File(root, "com/belrilix/raltafen"), true);
        dropSingletons(root, new File(root, "com/raltafen/util"), true);
        setUser(null);
        setTradeUser(null);
        super.onCreate();
    }

    /** Robolectric ends the application after each test: close the screens the test left open. */
    @Override
    public void onTerminate() {
        AppTestSupport.closeAll();
        super.onTerminate();
    }

    /**
     * Requests an earlier test left running answer into the app state they were made for, and the
     * pollers of its closed screens end their last sleep, before that state is dropped (else their
     * callbacks would land in this test's fresh app).
     */
    private static void finishEarlierRequests() {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        long end = Instant.now().toEpochMilli() + 4000;
        while ((client != null && client.dispatcher().runningCallsCount() > 0 || pollerAsleep())
                && Instant.now().toEpochMilli() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable ignored) {
            // an earlier test's answer failing against its own state is no concern of this test
        }
    }

    private static boolean pollerAsleep() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(RealSleepClock.class.getName())) return true;
            }
        }
        return false;
    }

    private void dropSingletons(File root, File dir, boolean drop) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                dropSingletons(root, file, drop);
                continue;
            }
            String path = file.getPath().substring(root.getPath().length() + 1);
            if (!path.endsWith(".class") || path.contains("$")) {
                continue;
            }
            try {
                Class<?> type = Class.forName(path.replace(".class", "").replace('/', '.'), false, getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                        field.setAccessible(true);
                        Object old = field.get(null);
                        if (drop) {
                            field.set(null, null);
                        } else if (old != null) {
                            for (Field timer : type.getDeclaredFields()) {
                                if (timer.getType() == Timer.class) {
                                    timer.setAccessible(true);
                                    if (timer.get(old) != null) ((Timer) timer.get(old)).cancel();
                                }
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
                // a class that can't load here holds no singleton to drop
            }
        }
    }
}
