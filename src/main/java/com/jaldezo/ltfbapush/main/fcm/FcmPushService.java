package com.jaldezo.ltfbapush.main.fcm;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.util.SharePrefsUtils;

/**
 * The FCM channel: starts Firebase messaging, which hands the token to LTFBMessageService.
 */
public class FcmPushService {
    private static final FcmPushService INSTANCE = new FcmPushService();

    public static FcmPushService getSingleton() {
        return INSTANCE;
    }

    /**
     * The FCM token, or null until one has arrived.
     */
    public String getToken(Context context) {
        return context == null ? null : SharePrefsUtils.getFcmToken(context);
    }

    public void initFcmPush(Context context, LTFBACallback callback) {
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        String token = getToken(context);
        if (callback != null && token != null) {
            callback.onLTFBACallbackSuccess(token);
        }
    }

    /**
     * The alarm text of a tapped FCM notification, or null when the intent holds none.
     */
    public String filterFCMNotification(Context context, Intent intent, boolean fgServer) {
        return intent.getStringExtra("message_content");
    }
}
