package app.protocol;

/**
 * Result of one DeviceManager request.
 */
public interface DeviceResultCallback {
    void onError(int error);

    void onSuccess(Object data);
}
