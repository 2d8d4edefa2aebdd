package com.jaldezo.ltfbapush.main;

/**
 * Result of a token push server request; code "-100" means no FCM token arrived in time.
 */
public interface LTFBACallback {
    void onLTFBACallbackSuccess(String result);

    void onLTFBACallbackFailed(String code, String message);
}
