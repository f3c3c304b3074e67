package com.belrilix.raltafen;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
        dropSingletons(root, new File(root, "com/belrilix/raltafen"));
        dropSingletons(root, new File(root, "com/raltafen/util"));
        setUser(null);
        setTradeUser(null);
        super.onCreate();
    }

    private void dropSingletons(File root, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                dropSingletons(root, file);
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
                        field.set(null, null);
                    }
                }
            } catch (Throwable ignored) {
                // a class that can't load here holds no singleton to drop
            }
        }
    }
}
