package callback;

/**
 * Progress of one request: onStart, then onSuccess or onFailure, and onFinish once it is over.
 * onRetry reports that the request is being tried again.
 */
public interface FetchCallback {
    void onStart();

    void onSuccess(Object result);

    void onFailure();

    void onFinish();

    void onRetry();
}
