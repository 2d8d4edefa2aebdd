package com.taltalia.qvlib.util;

import android.os.SystemClock;

/**
 * filter() is true when it is called again within the window of the previous accepted call.
 */
public class QvClickFilter {
    private final long interval;
    private long lastClickTime;

    public QvClickFilter(long interval) {
        this.interval = interval;
    }

    public boolean filter() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public void resetLastClickTime() {
        lastClickTime = 0;
    }
}
