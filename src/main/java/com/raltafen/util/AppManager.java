/*
 * Keeps the app's activities in a list ordered by when they were added, so the newest can be
 * finished, or every one except the oldest. Each public operation first prunes destroyed entries,
 * so between calls the list may still hold activities that have since been destroyed.
 */
package com.raltafen.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：Activity栈管理。BaseActivity在创建时入栈；已销毁的Activity在下次操作时移出。
 */
public class AppManager {
    /**
     * Created lazily by getInstance; the method is synchronized, so concurrent first calls still
     * produce a single instance.
     */
    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Pruning here keeps the list from growing with activities that were destroyed without
        // going through this class.
        removeDestroyed();
        activities.add(activity);
    }

    /**
     * 结束当前（最后入栈的）Activity并出栈
     */
    public void finishCurrentActivity() {
        removeDestroyed();
        if (!activities.isEmpty()) {
            Activity activity = activities.remove(activities.size() - 1);
            activity.finish();
        }
    }

    /**
     * 结束除第一个（最早入栈的）以外的所有Activity
     */
    public void finishAllExceptFirst() {
        removeDestroyed();
        // Stops at one entry: with [A, B, C] it finishes C, then B, and leaves A. An empty or
        // single-entry list is left untouched.
        while (activities.size() > 1) {
            Activity activity = activities.remove(activities.size() - 1);
            activity.finish();
        }
    }

    private void removeDestroyed() {
        // Walking backward means that removing index i doesn't shift the indices still to be
        // checked.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isDestroyed()) {
                activities.remove(i);
            }
        }
    }
}
