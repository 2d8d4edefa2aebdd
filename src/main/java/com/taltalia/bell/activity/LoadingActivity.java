/*
 * Serves as the launch screen: it either forwards an incoming alarm push straight to a call or
 * preview screen, or, after the permission prompts, waits two seconds and routes to the guide or
 * the main tab screen. onCreate runs handlePushIntent first; when it returns false the activity
 * has already finished and no layout is set. onStart asks for storage permission unless a push is
 * being forwarded. When that is granted, a notification permission request follows, and each of
 * its outcomes calls proceedAfterPermissions, which starts the push SDK, queues routing message 2
 * and passes updateScreenSize to hideNavigationBar. A refused storage permission opens a settings
 * dialog whose action asks again, and onStop dismisses that dialog.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.yanzhenjie.permission.Setting;

import java.lang.ref.WeakReference;
import java.util.List;

import app.core.GlnkManager;
import app.core.AppPreferences;

import com.taltalia.bell.push.PushManager;
import com.taltalia.bell.utils.AlarmCallHandler;

public class LoadingActivity extends BaseActivity {
    /**
     * Holds the activity weakly, like the handler class below.
     */
    LaunchHandler handler = new LaunchHandler(this);

    RelativeLayout backgroundLayout;
    /**
     * Written by the handler from isFirstUse() just before it routes.
     */
    private static boolean guideCompleted;
    /**
     * Kept so that repeated failures do not stack dialogs; onStop clears it so a later failure can
     * show a new one.
     */
    private androidx.appcompat.app.AlertDialog permissionDialog;

    /**
     * Set only when a push is forwarded, which makes onStart skip the permission flow.
     */
    private AlarmMessageInfo pendingAlarm;

    private void requestStoragePermission() {
        QvPermissionUtils.externalStorage(this, new QvPermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                // Both failure callbacks act the same way: one settings dialog, whose action
                // restarts this request.
                if (permissionDialog == null) permissionDialog = QvPermissionUtils.showSettingDialog2(LoadingActivity.this, new Setting.Action() {
                    @Override
                    public void onAction() {
                        requestStoragePermission();
                    }
                });
            }

            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                if (permissionDialog == null) permissionDialog = QvPermissionUtils.showSettingDialog2(LoadingActivity.this, new Setting.Action() {
                    @Override
                    public void onAction() {
                        requestStoragePermission();
                    }
                });
            }

            @Override
            public void onRequestPermissionSuccess() {
                // The result of the notification request does not matter; each outcome continues
                // the launch.
                QvPermissionUtils.postNotification(LoadingActivity.this, new QvPermissionUtils.RequestPermission() {
                    @Override
                    public void onRequestPermissionSuccess() {
                        proceedAfterPermissions();
                    }

                    @Override
                    public void onRequestPermissionFailure(List<String> permissions) {
                        proceedAfterPermissions();
                    }

                    @Override
                    public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                        proceedAfterPermissions();
                    }
                });
            }
        });
    }

    private void scheduleScreenCheck() {
        if (backgroundLayout != null) {
            // Posting defers the check until the layout has been queued; nothing is done when the
            // background layout was never found.
            backgroundLayout.post(this::checkScreenSize);
        }
    }

    private void updateScreenSize() {
        Rect rect = new Rect();
        backgroundLayout.getWindowVisibleDisplayFrame(rect);
        LogUtil.i("high = " + rect.bottom + " width = " + rect.right);
        // The stored values only grow: with 1800 stored, a frame bottom of 2000 saves 2000, and a
        // later 1900 leaves 2000 in place.
        if (rect.bottom > AppPreferences.getDefault().getScreenHeight()) {
            AppPreferences.getDefault().setScreenHeight(rect.bottom);
        }
        if (rect.right > AppPreferences.getDefault().getScreenWidth()) {
            AppPreferences.getDefault().setScreenWidth(rect.right);
        }
    }

    private void checkScreenSize() {
        hideNavigationBar(this::updateScreenSize);
    }

    private void startTargetActivity(Intent targetIntent, AlarmMessageInfo alarmMessageInfo) {
        // Passes on the "intent_in_background" flag, defaulting to false, with the alarm, then
        // finishes so Back does not return here.
        targetIntent.putExtra("intent_in_background", getIntent().getBooleanExtra("intent_in_background", false));
        targetIntent.putExtra("intent_alarm_message_info", alarmMessageInfo);
        startActivity(targetIntent);
        finish();
    }

    /**
     * Returns true to let onCreate set up the layout, and false only after it has called finish.
     */
    private boolean handlePushIntent() {
        Intent targetIntent = null;
        AlarmMessageInfo alarmInfo = getIntent().getParcelableExtra("intent_alarm_message_info");
        boolean shouldOpen = false;
        if (alarmInfo != null) {
            LogUtil.i("start show push");
            // All notifications are cleared for any alarm push, whatever its type.
            PushManager.cancelAllNotifications(this);
            // only type "14" pushes open a screen directly
            switch (alarmInfo.getTypeCode()) {
                case "14":
                    // A missing lock flag counts as locked and opens CallinActivity; when
                    // unlocked, the call is accepted first and PreviewActivity opens.
                    boolean inLock = getIntent().getBooleanExtra("intent_in_lock", true);
                    if (!inLock) {
                        AlarmCallHandler.getInstance().acceptCall(this, alarmInfo);
                    }
                    targetIntent = new Intent(this, inLock ? CallinActivity.class : PreviewActivity.class);
                    shouldOpen = true;
                    break;
                // Type "26", like any type not listed, opens nothing here and falls through to the
                // normal start.
                case "26":
                    break;

            }
        }
        if (shouldOpen) {
            pendingAlarm = alarmInfo;
            Intent finalTargetIntent = targetIntent;
            // The launch is posted to the decor view, so it runs after onCreate has returned and
            // the layout is set.
            getWindow().getDecorView().post(() -> startTargetActivity(finalTargetIntent, alarmInfo));
            return true;
        }
        // Not being the task root means other activities lie below this one; with GlnkManager
        // already initialised, this screen closes instead of starting the app again.
        if (!isTaskRoot() && GlnkManager.getInstance().isInitialized()) {
            finish();
            return false;
        }
        return true;
    }

    private void proceedAfterPermissions() {
        // The application context is used, so the SDK does not hold on to this short-lived
        // activity.
        PushManager.getInstance().initPushSdk(getApplicationContext());
        // The 2 s delay keeps the loading screen visible before routing; only one routing
        // message is kept.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 2000);
        scheduleScreenCheck();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate()");
        if (!handlePushIntent()) {
            return;
        }
        setFitsSystemWindows(false);
        setDarkFont(false);
        setContentView(R.layout.activity_loading);
        backgroundLayout = findViewById(R.id.ll_background);
    }

    private static class LaunchHandler extends Handler {
        private final WeakReference<LoadingActivity> activityRef;

        private LaunchHandler(LoadingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With isFirstUse() false, the user is sent to GuideActivity and the flag is set to
            // true, so every later launch goes to MainTabActivity.
            if (msg.what == 2) {
                LoadingActivity activity = activityRef.get();
                if (activity == null) return;
                guideCompleted = AppPreferences.getInstance(activity).isFirstUse();
                Intent intent = guideCompleted
                        ? new Intent(activity, MainTabActivity.class)
                        : new Intent(activity, GuideActivity.class);
                if (!guideCompleted) {
                    AppPreferences.getInstance(activity).setFirstUse(true);
                }
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity object is still reachable at this point, so the weak reference alone would
        // not stop a pending message 2 from opening a screen.
        handler.removeMessages(2);
        hideNavigationBar(null);
        LogUtil.i("onDestroy()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("onStart");
        // While an alarm is being forwarded, no permission prompt is shown over the screen it
        // opens.
        if (pendingAlarm != null) return;
        requestStoragePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("onStop");
        // The dialog does not outlive the visible screen, and clearing the field lets the next
        // refusal show a fresh dialog.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }
}
