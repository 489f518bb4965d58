/*
 * A static, synchronized registry: addActivity ignores an activity already listed, and finishAll
 * empties the list before finishing each activity not already finishing.
 */
package com.jalnorio.webkit.wtymainframekit.controller;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The kit's own open activities, so that leaving the app (onKeyback) can finish them all. */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void finishAll() {
        // Iterating a cleared copy means a removeActivity call triggered while finishing cannot
        // change the list in use.
        List<Activity> copy = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
