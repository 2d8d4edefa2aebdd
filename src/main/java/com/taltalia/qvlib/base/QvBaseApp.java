/*
 * Keeps app-wide state in static fields: the Application instance, the activities that screens
 * register, and a count of started activities kept by the lifecycle callbacks set up in onCreate.
 * getInstance returns null until onCreate has run, and onCreate resets the list and the count
 * before it registers the callbacks.
 */
package com.taltalia.qvlib.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base: holds the process-wide instance and the list of live activities that screens
 * add and remove themselves. Started and stopped activities are passed to the subclass hooks.
 */
public abstract class QvBaseApp extends Application {
    private static QvBaseApp instance;
    private static final List<Activity> activities = new ArrayList<>();
    /**
     * Raised on each start and lowered on each stop, so it counts the activities that are between
     * onStart and onStop.
     */
    private static int startedCount;

    public static QvBaseApp getInstance() {
        return instance;
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static int getActivityCount() {
        return activities.size();
    }

    /**
     * True while one of the app's screens is visible.
     */
    public static boolean isForeground() {
        return startedCount > 0;
    }

    /**
     * Finishes every tracked activity, which ends the app's screens.
     */
    public static void exit() {
        // Iterates a copy, so a removeActivity call made while finishing cannot change the list
        // under the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    protected abstract void onActivityStarted(Activity activity);

    protected abstract void onActivityStopped(Activity activity);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startedCount = 0;
        activities.clear();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                // The call is qualified because without QvBaseApp.this the callback's own method
                // of the same name would call itself.
                QvBaseApp.this.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The count changes before the hook runs, so isForeground called inside the hook
                // already reflects this stop.
                startedCount--;
                QvBaseApp.this.onActivityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
