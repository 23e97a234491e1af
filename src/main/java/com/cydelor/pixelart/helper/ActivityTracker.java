/*
 * Keeps one static list of live activities, added to on creation and removed from on destruction.
 * The calls may come from the lifecycle callbacks or from an activity itself, and duplicates are
 * skipped so both sources can report the same activity.
 */
package com.cydelor.pixelart.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities alive in the process: registered as lifecycle callbacks, and told by each
 * TrackedActivity. One list serves both; an activity is held once.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final List<Activity> activities = new ArrayList<>();
    private static final ActivityTracker instance = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * The contains check turns a second report of the same activity into a no-op.
     */
    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Removes the entry if there is one; an activity that is not in the list is ignored.
     */
    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }

    /**
     * Only creation and destruction change the list; the other callbacks do nothing.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
