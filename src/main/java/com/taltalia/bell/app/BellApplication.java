/*
 * Process-wide startup. onCreate prepares the key store, SDK, logging and permission texts,
 * subscribes to EventBus, chooses and creates the media directories, initialises the Wi-Fi helper
 * and registers for push. The three directory getters return the paths set by initStorageDirs, so
 * they are null until onCreate has run. Alarm messages posted on EventBus reach onMessageReceive,
 * which opens the call screen or the loading screen depending on whether any BaseActivity is
 * alive.
 */
package com.taltalia.bell.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;

import com.taltalia.bell.activity.CallinActivity;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.broadcast.PushReceiver;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.push.PushManager;
import com.taltalia.qvlib.QvLibCore;
import com.taltalia.qvlib.R;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.helper.QvAppReportHelper;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvEncryptKeyStoreUtil;
import com.taltalia.qvlib.util.QvFileUtils;
import com.taltalia.qvlib.util.QvMediaStoreUtil;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.taltalia.qvlib.util.QvWifiUtil;

import glnk.client.GlnkClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.StorageHelper;
import app.core.AppPreferences;

public class BellApplication extends QvBaseApp {

    /**
     * All three directory strings end with a path separator, so callers can append file names
     * directly.
     */
    private String videoDir;
    private String imageDir;
    private String devThumbnailDir;
    private void initStorageDirs() {
        // Below Android 10, files go into a folder named after the app on external storage. On
        // Android 10 exactly, videos and images go into app-specific Movies and Pictures dirs,
        // thumbnails go into the cache dir, and the app name is handed to QvMediaStoreUtil. From
        // Android 11 on, everything goes into the private files dir; for example, on API 30 videos
        // go to getFilesDir()/video/.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String sdcPath = StorageHelper.getInstance().getExternalPath();
            String baseDir = sdcPath + File.separator + this.getString(R.string.app_name);
            LogUtil.d("sdCardPath=" + sdcPath);
            videoDir = baseDir + File.separator + "video"+ File.separator;
            imageDir = baseDir + File.separator + "image"+ File.separator;
            devThumbnailDir = baseDir + File.separator + "devThumbnail"+ File.separator;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            QvMediaStoreUtil.setPath(this.getString(R.string.app_name));
            String baseDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES)+ File.separator;
            videoDir = baseDir;
            imageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ File.separator;
            devThumbnailDir = getCacheDir()+ File.separator + "devThumbnail"+ File.separator;
        } else {
            videoDir = getFilesDir()+ File.separator + "video"+ File.separator;
            imageDir = getFilesDir()+ File.separator + "image"+ File.separator;
            devThumbnailDir = getFilesDir()+ File.separator + "devThumbnail"+ File.separator;
        }
        QvFileUtils.mkdir(imageDir);
        QvFileUtils.mkdir(videoDir);
        QvFileUtils.mkdir(devThumbnailDir);
    }

    private void initSdk() {
        QvEncryptKeyStoreUtil.initKeyStore();
        QvLibCore.getInstance().init("com.example.bellapp");
        // The debug flag is read from AppPreferences at startup. getBuildInfo is handed over as a
        // method reference for the log helper to call.
        QvAppReportHelper.getInstance().initLogUtil(AppPreferences.getDefault().isDebugMode(), BellApplication::getBuildInfo);
        QvPermissionUtils.init(
                com.godrej.seethru.R.string.permission_title_permission_failed,
                com.godrej.seethru.R.string.permission_message_permission_failed,
                com.godrej.seethru.R.string.permission_resume,
                com.godrej.seethru.R.string.CL_Cancel,
                com.godrej.seethru.R.string.TB_Setting
        );
    }

    private void registerPushService() {
        // Only broadcasts with this action reach PushReceiver. The receiver is registered on the
        // application, not on an activity, so it does not depend on any screen being open.
        IntentFilter filter = new IntentFilter("com.sydefen.service.GPushServices");
        this.registerReceiver(new PushReceiver(), filter);
        PushManager.getInstance().initPushSdk(this);
    }

    private static String getBuildInfo() {
        // The timestamp literal is formatted with a fixed pattern and Locale.CHINA. The SDK build
        // date is read from GlnkClient each time this is called.
        return "\n编译时间 " + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA).format(new Date(1679918039276L))
                + "\nSDK版本号 " + GlnkClient.getGlnkBuildDate()
                + "\nApp Version Code: 9"
                + "\nApp APPLICATION_ID: com.example.bellapp";
    }

    public String getDevThumbnailDir() {
        return devThumbnailDir;
    }

    public String getImageDir() {
        return imageDir;
    }

    public String getVideoDir() {
        return videoDir;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("enter onCreate()");
        initSdk();
        // Registration is what lets onMessageReceive get AlarmMessageInfo events, which are
        // delivered on the main thread.
        EventBus.getDefault().register(this);
        initStorageDirs();
        // Sets up the Wi-Fi helper, which WifiInfoActivity later reaches through
        // getInstance().getWifiList.
        QvWifiUtil.getInstance().init(this);
        registerPushService();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(AlarmMessageInfo alarmMessageInfo) {
        LogUtil.e("onMessageReceive = " + alarmMessageInfo.getAlarmTime());
        Intent intent = new Intent();
        intent.putExtra("intent_alarm_message_info", alarmMessageInfo);
        // The count covers BaseActivity instances between onCreate and onDestroy. With none alive,
        // LoadingActivity opens instead of CallinActivity, and both receive the alarm under the
        // same extra key.
        if(QvBaseApp.getActivityCount() > 0) {
            intent.setClass(BellApplication.this, CallinActivity.class);
        } else {
            intent.setClass(BellApplication.this, LoadingActivity.class);
        }
        // Needed because startActivity is called from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        QvBaseApp.exit();
    }

    @Override
    protected void onActivityStarted(Activity activity) {

    }

    @Override
    protected void onActivityStopped(Activity activity) {

    }
}
