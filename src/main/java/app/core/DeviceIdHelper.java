/*
 * Produces a per-install identifier and caches it in AppPreferences under "uik", so later calls
 * return the stored value without touching system APIs. On first use it takes the Android ID on Q
 * and later. On older releases it tries the IMEI when phone-state permission is granted, falling
 * back to the Android ID or a random UUID. If that fallback is reached while an FCM token exists
 * and the device table has rows, it schedules deletion of the Firebase installation and messaging
 * token.
 */
package app.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.db.DeviceDatabase;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taltalia.bell.push.PushManager;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvRxJavaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class DeviceIdHelper {

    /**
     * Android Q
     */
    public static boolean isAndroidQ() {
        // True from API 29 up, where ordinary apps can no longer read the IMEI.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private static String resolveAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
        // A null or empty Android ID becomes a random UUID, so this never returns empty. That
        // value stays stable only because getUniqueId stores it.
        if (TextUtils.isEmpty(androidId))
            androidId = UUID.randomUUID().toString();
        return androidId;
    }

    /**
     * 读取Internal的UID
     * @param context
     */
    @SuppressLint("MissingPermission")
    public static String getUniqueId(final Context context) {
        AppPreferences preferences = AppPreferences.getInstance(context.getApplicationContext());
        String uik = preferences.getValue("uik");

        if (TextUtils.isEmpty(uik)) {
            // 安卓Q获取不到IMEI，改用 resolveAndroidId()
            if (isAndroidQ()) {
                uik = resolveAndroidId(context);
            } else {
                try {
                    int state = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                    if (state == PackageManager.PERMISSION_GRANTED) {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        uik = tm.getDeviceId();
                    }
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }

            // resolveAndroidId never returns empty, so this branch runs only before Q, when the
            // IMEI could not be read.
            if (TextUtils.isEmpty(uik)) {
                uik = resolveAndroidId(context);

                ArrayList<HashMap<String, Object>> devices = new ArrayList<>();
                DeviceDatabase dbHelper = new DeviceDatabase(context);
                dbHelper.queryListInto(devices, "select * from tb_device", null);//查询数据库中的设备列表
                dbHelper.close();

                // The reset is handed to QvRxJavaUtils.Wait with 3, and then runs on a thread of
                // its own.
                if (PushManager.getInstance().hasFcmToken() && !devices.isEmpty()) {
                    LogUtil.e("reset token 1");
                    QvRxJavaUtils.Wait(3, () -> resetTokenAsync());
                }

            }

            // Written through getDefault, which returns the same instance as preferences above.
            AppPreferences.getDefault().setValue("uik", uik);
        }
        return uik;
    }

    private static void resetFirebaseToken() {
        LogUtil.e("reset token 2");

        try {
            FirebaseInstallations.getInstance().delete();
            FirebaseMessaging.getInstance().deleteToken();
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    private static void resetTokenAsync() {
        new Thread(() -> resetFirebaseToken()).start();
    }
}
