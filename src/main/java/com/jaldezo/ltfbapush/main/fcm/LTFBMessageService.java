package com.jaldezo.ltfbapush.main.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.jaldezo.ltfbapush.util.SharePrefsUtils;

import java.util.Map;

/**
 * Receives FCM: data messages go to onLTFcmMessageReceived; a new token is kept and wakes the
 * requests waiting for it.
 */
public abstract class LTFBMessageService extends FirebaseMessagingService {

    protected abstract void onLTFcmMessageReceived(Context context, Map<String, String> data);

    @Override
    public void onMessageReceived(RemoteMessage message) {
        onLTFcmMessageReceived(this, message.getData());
    }

    @Override
    public void onNewToken(String token) {
        SharePrefsUtils.setFcmToken(this, token);
        LTFBAPushService.notifyFcmLock();
    }
}
