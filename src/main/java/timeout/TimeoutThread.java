package timeout;

import android.os.SystemClock;

/**
 * Counts seconds from start up to limit and then calls the listener on this thread, unless it
 * was stopped with setRunning(false) before.
 */
public class TimeoutThread extends Thread {
    private final int start;
    private final int limit;
    private final TimeoutListener listener;
    private volatile boolean running = true;

    public interface TimeoutListener {
        void onTimeout();
    }

    public TimeoutThread(int start, int limit, TimeoutListener listener) {
        this.start = start;
        this.limit = limit;
        this.listener = listener;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        long begin = SystemClock.elapsedRealtime();
        while (running) {
            if (start + (SystemClock.elapsedRealtime() - begin) / 1000 >= limit) {
                listener.onTimeout();
                return;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
