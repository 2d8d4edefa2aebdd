package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import callback.FetchCallback;

/**
 * Turns scan progress messages into callback calls on the main thread: 0 start, 1 results found,
 * -1 nothing found.
 */
public class ScanHandler extends Handler {
    private final FetchCallback callback;

    public ScanHandler(FetchCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                callback.onStart();
                break;
            case 1:
                callback.onSuccess(null);
                break;
            case -1:
                callback.onFailure();
                break;
            default:
                break;
        }
    }
}
