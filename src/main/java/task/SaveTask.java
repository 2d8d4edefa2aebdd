package task;

import android.content.Context;

import com.taltalia.bell.app.BaseActivity;

import callback.FetchCallback;

/**
 * FetchCallback that shows the screen's progress spinner from onStart until onFinish. Success and
 * failure both end in onFinish. Without a screen it only passes the calls on.
 */
public class SaveTask implements FetchCallback {
    private final Context context;

    public SaveTask() {
        this(null);
    }

    public SaveTask(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showProgress();
        }
    }

    @Override
    public void onSuccess(Object result) {
        onFinish();
    }

    @Override
    public void onFailure() {
        onFinish();
    }

    @Override
    public void onFinish() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dismissProgress();
        }
    }

    @Override
    public void onRetry() {
    }
}
