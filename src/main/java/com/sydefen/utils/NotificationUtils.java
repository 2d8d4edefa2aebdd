/*
 * Builds simple title-and-text notifications that work on both sides of Android O. A single shared
 * instance is made on the first getInstance call; on O and above its constructor registers the
 * channel CHANNEL_ID under the static channelName, which getNotification then uses through
 * Notification.Builder, while older releases go through NotificationCompat.Builder with no
 * channel. Both builders get the same ongoing, priority, only-alert-once and auto-cancel values
 * from instance fields.
 */
package com.sydefen.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * 适配，推送通知
 */
public class NotificationUtils extends ContextWrapper {

    public static final String CHANNEL_ID = "10000";

    private static String channelName = "Channel";
    private NotificationManager mManager;
    private static final String TAG = "NotificationUtils";
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private volatile static NotificationUtils instance;
    private NotificationUtils(Context context) {
        super(context);
        // channelName is read here once, so setChannelName affects the channel only if it is
        // called before the first getInstance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
    	Log.d(TAG, "createNotificationChannel channelName = " + channelName);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                channelName, NotificationManager.IMPORTANCE_DEFAULT);

        channel.enableLights(false);//闪光
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setLightColor(Color.RED); //指示灯
        channel.setBypassDnd(true); //设置可以绕过，请勿打扰模式
        channel.setVibrationPattern(new long[]{100, 100, 200}); //震动的模式，震3次，第一次100，第二次100，第三次200毫秒
        // A pattern turns vibration on, so it is turned off after the pattern is set.
        channel.enableVibration(false); //是否允许震动

        getManager().createNotificationChannel(channel);

    }
    
    
    /**
     * Defaults for every notification built: not ongoing, priority 0 (the default level), alerting
     * on each update, and removed when tapped; nothing in this class changes them.
     */
    private boolean ongoing = false;
    private int priority = 0;
    private boolean onlyAlertOnce = false;
    private boolean cancel = true;
    
    /**
     * The constructor taking a channel id exists only from API 26, so this is called only from the
     * O branch of getNotification.
     */
    private Notification.Builder getChannelNotification(String title, String content) {
        return  new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(ongoing)
                .setPriority(priority)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setAutoCancel(cancel);
    }


    /**
     * The context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static NotificationUtils getInstance(Context base) {
        if (instance == null) {
            synchronized (NotificationUtils.class) {
                if (instance == null) {
                    instance = new NotificationUtils(base);
                }
            }
        }
        return instance;
    }

    private NotificationCompat.Builder getNotificationCompat(String title, String content) {
    	NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
             builder = new NotificationCompat.Builder(getApplicationContext()); //获取一个Notification构造器
             // Overwritten by setPriority(priority) below, which also gives 0 by default.
             builder.setPriority(0);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
       
        builder.setPriority(priority);
        builder.setOnlyAlertOnce(onlyAlertOnce);
        builder.setOngoing(ongoing);
        builder.setAutoCancel(cancel);
        
        return  builder;
    }
    
    
    public static void setChannelName(String name){
    	// Null or empty names are ignored and the previous name stays.
    	if(!TextUtils.isEmpty(name)){
    		channelName = name;
    	}
    }

    public NotificationManager getManager() {
        // Looked up once and cached; this lazy init is not synchronized.
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public Notification getNotification(String title, String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = getChannelNotification(title, content);
            return builder.build();
        } else {
        	NotificationCompat.Builder builder = getNotificationCompat(title, content);
            return builder.build();
        }
    }

}
