/*
 * The service only listens: onCreate registers a receiver for the status broadcast, and onDestroy
 * unregisters it. Each received line is appended to the file on the main thread, where registered
 * receivers run.
 */
package com.sydefen.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.sydefen.LTConstants;
import com.sydefen.utils.NotificationUtils;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Saves the push service's status lines (com.sydefen.service.GPushStatus) to push_log.txt in the
 * app's files. It runs in the foreground from Android O on.
 */
public class LogService extends Service {
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The file is opened in append mode for each line and closed by try-with-resources, so
            // earlier lines are kept and nothing stays open between broadcasts.
            try (FileWriter writer = new FileWriter(getFilesDir() + "/push_log.txt", true)) {
                writer.write(intent.getStringExtra(LTConstants.STATUS_KEY) + "\n");
            } catch (IOException ignored) {
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // On older versions it stays a plain background service with no notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationUtils.getInstance(this).getNotification("Push", "log");
            notification.icon = android.R.drawable.stat_notify_sync;
            startForeground(1, notification);
        }
        registerReceiver(statusReceiver, new IntentFilter("com.sydefen.service.GPushStatus"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
