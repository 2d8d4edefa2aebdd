package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for FCM's client: the token is made on the phone and handed to the app's messaging
 * service, as FCM does; deleting it lets the next start make a new one.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE);
    }

    public void setAutoInitEnabled(boolean enabled) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (!enabled || prefs(context).getString("token", null) != null) {
            return;
        }
        // The token is a random hex string made on the phone, whereas Firebase gets one from FCM's
        // servers.
        String token = UUID.randomUUID().toString().replace("-", "");
        prefs(context).edit().putString("token", token).apply();
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent(FirebaseMessagingService.ACTION_MESSAGE).setPackage(context.getPackageName()), 0);
        for (ResolveInfo service : services) {
            context.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                    .setClassName(context, service.serviceInfo.name).putExtra("token", token));
        }
    }

    /**
     * This returns nothing, whereas Firebase's deleteToken returns a Task.
     */
    public void deleteToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app != null) {
            prefs(app.getApplicationContext()).edit().remove("token").apply();
        }
    }
}
