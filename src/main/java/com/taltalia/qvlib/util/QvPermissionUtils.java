package com.taltalia.qvlib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.util.List;

/**
 * Runtime permission requests through AndPermission, one method per group. A group the running
 * Android version does not ask for succeeds at once. Refusals are split into a plain refusal and a
 * refusal the user asked not to be asked again.
 */
public class QvPermissionUtils {
    private static int titleRes;
    private static int messageRes;
    private static int resumeRes;
    private static int cancelRes;
    private static int settingRes;

    public interface RequestPermission {
        void onRequestPermissionSuccess();

        default void onRequestPermissionFailure(List<String> permissions) {
        }

        default void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
        }
    }

    /**
     * A refusal shows a short toast; a refusal with "never ask again" offers the app settings.
     */
    public static class SimpleRequestPermission implements RequestPermission {
        protected Context context;

        public SimpleRequestPermission(Context context) {
            this.context = context;
        }

        @Override
        public void onRequestPermissionSuccess() {
        }

        @Override
        public void onRequestPermissionFailure(List<String> permissions) {
            QvToastUtil.showS(context.getString(messageRes));
        }

        @Override
        public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
            if (context instanceof Activity) {
                showSettingDialog2((Activity) context, () -> {
                });
            }
        }
    }

    /**
     * The texts of the refusal dialog: title, message, resume button, cancel button, settings
     * button.
     */
    public static void init(int title, int message, int resume, int cancel, int setting) {
        titleRes = title;
        messageRes = message;
        resumeRes = resume;
        cancelRes = cancel;
        settingRes = setting;
    }

    /**
     * Only below Android Q: from Q on the app writes to its own folders only.
     */
    public static void externalStorage(Activity activity, RequestPermission callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.onRequestPermissionSuccess();
        } else {
            request(activity, callback, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static void location(Activity activity, RequestPermission callback) {
        request(activity, callback, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void launchCamera(Activity activity, RequestPermission callback) {
        request(activity, callback, Manifest.permission.CAMERA);
    }

    public static void recordAudio(Activity activity, RequestPermission callback) {
        request(activity, callback, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Below Android N the microphone group is asked up front; later versions ask when talking.
     */
    public static void recordAudioCompatible(Activity activity, RequestPermission callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            recordAudio(activity, callback);
        } else {
            callback.onRequestPermissionSuccess();
        }
    }

    public static void postNotification(Activity activity, RequestPermission callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            request(activity, callback, Manifest.permission.POST_NOTIFICATIONS);
        } else {
            callback.onRequestPermissionSuccess();
        }
    }

    /**
     * Settings opens the app's permission settings and runs the action on return; resume runs it
     * at once; cancel only closes the dialog.
     */
    public static AlertDialog showSettingDialog2(Activity activity, Setting.Action action) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(settingRes, (d, which) ->
                        AndPermission.permissionSetting(activity).onComeback(action).start())
                .setNeutralButton(resumeRes, (d, which) -> action.onAction())
                .setNegativeButton(cancelRes, null)
                .create();
        dialog.show();
        return dialog;
    }

    private static void request(Activity activity, RequestPermission callback, String... permissions) {
        AndPermission.with(activity)
                .runtime()
                .permission(permissions)
                .onGranted(granted -> callback.onRequestPermissionSuccess())
                .onDenied(denied -> {
                    if (AndPermission.hasAlwaysDeniedPermission(activity, denied)) {
                        callback.onRequestPermissionFailureWithNeverAskAgain(denied);
                    } else {
                        callback.onRequestPermissionFailure(denied);
                    }
                })
                .start();
    }
}
