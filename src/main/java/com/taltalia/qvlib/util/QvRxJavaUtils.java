package com.taltalia.qvlib.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

public class QvRxJavaUtils {

    public interface Action {
        void run();
    }

    /**
     * Runs the action once, the given number of seconds from now, on a background thread.
     */
    public static void Wait(int seconds, Action action) {
        Observable.timer(seconds, TimeUnit.SECONDS).subscribe(tick -> action.run());
    }
}
