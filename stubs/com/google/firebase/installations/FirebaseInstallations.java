package com.google.firebase.installations;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Stand-in for Firebase installations: deleting the installation drops its FCM token.
 */
public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public void delete() {
        if (FirebaseApp.getInstance() != null) {
            FirebaseMessaging.getInstance().deleteToken();
        }
    }
}
