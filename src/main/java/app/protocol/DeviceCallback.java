package app.protocol;

/**
 * Result of one device session task: what is the reply command (0 for manufacturer replies) or
 * a DeviceManager result code, data the reply.
 */
public interface DeviceCallback {
    void onError(int error);

    void onSuccess(int what, Object data);
}
