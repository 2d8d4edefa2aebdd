/*
 * initPushSdk runs once per process. It configures the MQTT side and the FCM side with the same
 * phone token and registers every bell stored in tb_device, with each bell's alarm type derived by
 * alarmType from its saved switches. Later changes for one bell go to both servers together, and
 * Both joins their two answers into one result. Alarms from both channels enter onCallReceived,
 * where the alarms set lets only the first copy through; that copy is written to tb_call_log and
 * handed to the main thread to open the call screen or post a notification.
 */
package com.taltalia.bell.push;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.godrej.seethru.R;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.jaldezo.ltfbapush.util.BeanCollection;
import com.sydefen.LTConstants;
import com.sydefen.LTPushConfigure;
import com.sydefen.LTPushSevices;
import com.sydefen.entity.CompanyVersion;
import com.sydefen.net.BeanCollections;
import com.sydefen.service.AlarmMessage;
import com.sydefen.utils.NotificationUtils;
import com.sydefen.utils.PushSqlite;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.broadcast.NotificationReceiver;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.config.CallState;
import app.core.DeviceIdHelper;
import app.core.AppPreferences;
import app.db.DeviceDao;
import app.db.DeviceDatabase;
import app.device.DeviceTypes;
import app.event.AlarmEvent;

/**
 * The app's side of both push channels. Channel 0 is the MQTT push service with its alarm-set
 * server, channel 1 the FCM token server. Bells are registered with both servers; an alarm from
 * either channel is logged once, rings the call screen or shows a notification.
 */
public class PushManager {
    public static final String RING = "14";
    public static final String ANSWERED = "26";
    private static final PushManager INSTANCE = new PushManager();
    /**
     * Posts the UI work of alarms and the Both results to the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Holds keys "gid|time|type" of alarms already handled; it is synchronized so that concurrent
     * deliveries cannot both pass the check.
     */
    private final Set<String> alarms = Collections.synchronizedSet(new HashSet<>());
    /**
     * Guarded by the method's lock, so concurrent first calls still start the channels only once.
     */
    private boolean initialized;

    public interface PushResult {
        void onResult(boolean success);
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts both channels once per process: the MQTT service with this phone's token
     * "app name (7 chars at most)/phone id", and FCM; then registers the phone and its bells.
     */
    public synchronized void initPushSdk(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        Context app = context.getApplicationContext();
        String id = DeviceIdHelper.getUniqueId(app);
        String name = app.getString(R.string.app_name);
        // E.g. a 9-character app name "ABCDEFGHI" gives "ABCDEFG/" plus the id, while a name of 7
        // characters or fewer is kept whole.
        String token = (name.length() >= 8 ? name.substring(0, 7) : name) + "/" + id;
        LTPushSevices legacy = LTPushSevices.getSingleton()
                .setCompany(CompanyVersion.JALDEZO_PUSH_V2, LTConstants.SECRET_KEY)
                .setVerifyMode(false, LTConstants.SECRET_KEY)
                .setUserDefinedMode(true);
        // PushInit runs only after company, verify mode and user-defined mode are set on the
        // singleton.
        legacy.PushInit(app, token);
        // The alarm-set URL is set before the service starts and before the bells are registered
        // with that server.
        LTPushConfigure.setAlarmSetUrl("http://" + LTConstants.getBasicUrl() + "/pda_mao_api.php");
        legacy.ActionStart(app);
        // Registers every saved bell; the answer code is only logged.
        legacy.setPushSever(legacyBeans(app), code -> LogUtil.i("push server registration: " + code));
        LTFBAPushService fcm = LTFBAPushService.getSingleton();
        fcm.setAlarmUrl(app.getString(R.string.push_alarm_url));
        // The FCM server gets the same token as its account and the bare id as its IMEI token.
        fcm.setUserAccount(token);
        fcm.setLTImeiToken(id);
        fcm.setAppPkgName(app.getPackageName());
        fcm.setPhoneLang(Locale.getDefault().getLanguage());
        fcm.setThirdChannelActivity(LoadingActivity.class.getName());
        fcm.initLTFBAPush(app, log("fcm init"));
        // Init and resume answers are only logged, and a failure does not reset initialized, so a
        // later initPushSdk call does not retry them.
        fcm.resumeDevicesPushService(app, log("fcm resume"));
    }

    /**
     * After a new FCM token, registers every saved bell again under it.
     */
    public void resetPushState(Context context) {
        // Runs only when a renewal is pending; the flag is cleared only on success, so a failed
        // attempt is tried again on the next call.
        if (!AppPreferences.getDefault().isPushRenewalPending()) {
            return;
        }
        // Sends the full current bell list, each bell with the alarm type its switches select.
        LTFBAPushService.getSingleton().registerDevicesPushService(context.getApplicationContext(),
                fcmBeans(context), new LTFBACallback() {
                    @Override
                    public void onLTFBACallbackSuccess(String result) {
                        AppPreferences.getDefault().setPushRenewalPending(false);
                    }

                    @Override
                    public void onLTFBACallbackFailed(String code, String message) {
                        LogUtil.e("fcm re-register: " + code);
                    }
                });
    }

    /**
     * Registers a new bell for ring and motion alarms; the callback runs on the main thread.
     */
    public void registerDevice(String name, String gid, PushResult callback) {
        // Index 2 is the type alarmType chooses when both ring and motion are on.
        String type = DeviceTypes.alarmTypes[2];
        Both both = new Both(callback);
        LTPushSevices.getSingleton().openDevicePushSever(legacyBean(gid, name, type), both::legacy);
        LTFBAPushService.getSingleton().registerDevicesPushService(QvBaseApp.getInstance(),
                Collections.singletonList(fcmBean(gid, name, type)), both.fcm());
    }

    /**
     * Sets which alarms a bell pushes (DeviceTypes.alarmTypes); the none type closes its push.
     */
    public void setDevicePushState(HashMap<String, Object> devInfo, String alarmType, PushResult callback) {
        // Missing keys become the text "null" through String.valueOf.
        String gid = String.valueOf(devInfo.get("_gid"));
        String name = String.valueOf(devInfo.get("_name"));
        Both both = new Both(callback);
        BeanCollections.DeviceBean bean = legacyBean(gid, name, alarmType);
        // Index 3 is the type with both alerts off. For it the MQTT server gets a close request,
        // while the FCM server always gets a modify carrying that type.
        if (alarmType.equals(DeviceTypes.alarmTypes[3])) {
            LTPushSevices.getSingleton().closeDevicePushSever(bean, both::legacy);
        } else {
            LTPushSevices.getSingleton().openDevicePushSever(bean, both::legacy);
        }
        LTFBAPushService.getSingleton().modifyDevicesPushService(QvBaseApp.getInstance(),
                Collections.singletonList(fcmBean(gid, name, alarmType)), both.fcm());
    }

    /**
     * The P2P cloud reports the MQTT server a bell pushes through: the push service connects to it.
     */
    public void onPushServerInfo(String gid, int port, String host) {
        // The gid, host and port are stored in the push database before the connection is added.
        PushSqlite db = new PushSqlite(QvBaseApp.getInstance());
        db.insertPushInfo(gid, host, port);
        db.close();
        LTPushSevices.getSingleton().AddNewConnection(host, port);
    }

    public boolean hasFcmToken() {
        // True when the stored token is non-empty; false for null or empty.
        return !TextUtils.isEmpty(LTFBAPushService.getSingleton().getFcmToken(QvBaseApp.getInstance(), false));
    }

    public static void cancelAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * An alarm from channel 0 (MQTT) or 1 (FCM). The same alarm may come on both; it is handled
     * once. Type 26 means a ring was answered elsewhere. Other alarms of a saved bell are logged;
     * a ring opens the call screen when the app is in front, any alarm otherwise shows a
     * notification.
     */
    public void onCallReceived(Context context, int source, AlarmMessage msg) {
        // Set.add returns false for a key already present, so a copy from the other channel with
        // the same bell, time and type stops here. A ring and its answer at the same time have
        // different keys, so both pass. Messages without a gid or time are dropped before any key
        // is made.
        if (msg == null || msg.getGid() == null || msg.getAlarmTime() == null
                || !alarms.add(msg.getGid() + "|" + msg.getAlarmTime() + "|" + msg.getTypeCode())) {
            return;
        }
        LogUtil.i("alarm from channel " + source + ": " + msg.getGid() + " " + msg.getTypeCode());
        // An answer clears every notification of the app, not only this bell's, and it is neither
        // looked up nor logged.
        if (ANSWERED.equals(msg.getTypeCode())) {
            cancelAllNotifications(context);
            EventBus.getDefault().post(new AlarmEvent());
            return;
        }
        HashMap<String, Object> device = DeviceDao.queryByGid(context, msg.getGid());
        // An alarm of a bell missing from the local database is dropped after it has already been
        // marked handled.
        if (device == null) {
            return;
        }
        boolean ring = RING.equals(msg.getTypeCode());
        String name = String.valueOf(device.get("_name"));
        DeviceDatabase db = new DeviceDatabase(context);
        // _is_call_in is 1 for a ring and 0 for other alarms, _is_refuse is always 1, and the
        // alarm time doubles as the file name.
        db.execSqlWithArgs("insert into tb_call_log (_name,_gid,_date,_is_call_in,_is_refuse,_file_name,_channelId,_username,_passwd) values (?,?,?,?,?,?,?,?,?)",
                new Object[]{name, msg.getGid(), msg.getAlarmTime(), ring ? 1 : 0, 1, msg.getAlarmTime(),
                        msg.getChannelId(), device.get("_username"), device.get("_passwd")});
        db.close();
        if (ring) {
            // Set on this thread before the UI task is posted, so it is already true when that
            // task runs.
            CallState.incoming = true;
        }
        main.post(() -> {
            // isForeground is checked when the task runs on the main thread, not when the alarm
            // arrived.
            if (ring && QvBaseApp.isForeground()) {
                EventBus.getDefault().post(new AlarmMessageInfo(msg, name, false));
            } else {
                showNotification(context, msg, device, ring);
            }
        });
    }

    private void showNotification(Context context, AlarmMessage msg, HashMap<String, Object> device, boolean ring) {
        String name = String.valueOf(device.get("_name"));
        // One id serves as both the notification id and the PendingIntent request code. A repeat
        // for the same bell and time therefore replaces the earlier notification and, through
        // FLAG_UPDATE_CURRENT, its extras.
        int id = (msg.getGid() + msg.getAlarmTime()).hashCode();
        PendingIntent tap;
        if (ring) {
            // The lock state is taken when the notification is built and travels in the intent; it
            // is not checked again on tap.
            boolean locked = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
            Intent intent = new Intent(context, LoadingActivity.class)
                    .putExtra("intent_alarm_message_info", new AlarmMessageInfo(msg, name, true))
                    .putExtra("intent_in_lock", locked)
                    .putExtra("intent_in_background", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tap = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Non-ring alarms open no screen directly; the tap goes to NotificationReceiver with
            // the bell's gid, name and channels.
            Intent intent = new Intent(context, NotificationReceiver.class)
                    .putExtra("gid", msg.getGid())
                    .putExtra("device_name", name)
                    .putExtra("device_channels", String.valueOf(device.get("_channels")));
            tap = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // The text is the ring or motion label followed by the alarm time.
        Notification notification = NotificationUtils.getInstance(context).getNotification(name,
                context.getString(ring ? R.string.DM_Push_Ring : R.string.DM_Push_Motion) + " " + msg.getAlarmTime());
        notification.icon = R.drawable.ic_notification;
        notification.contentIntent = tap;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    private static List<HashMap<String, Object>> devices(Context context) {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        DeviceDatabase db = new DeviceDatabase(context);
        // Reads every row of tb_device with all its columns.
        db.queryListInto(rows, "select * from tb_device", null);
        db.close();
        return rows;
    }

    private static List<BeanCollections.DeviceBean> legacyBeans(Context context) {
        List<BeanCollections.DeviceBean> beans = new ArrayList<>();
        for (HashMap<String, Object> row : devices(context)) {
            beans.add(legacyBean(String.valueOf(row.get("_gid")), String.valueOf(row.get("_name")), alarmType(row)));
        }
        return beans;
    }

    private static List<BeanCollection.DeviceBean> fcmBeans(Context context) {
        List<BeanCollection.DeviceBean> beans = new ArrayList<>();
        for (HashMap<String, Object> row : devices(context)) {
            beans.add(fcmBean(String.valueOf(row.get("_gid")), String.valueOf(row.get("_name")), alarmType(row)));
        }
        return beans;
    }

    /**
     * The alarm type the bell's switches select (stored flags: true means the alert is off).
     */
    private static String alarmType(HashMap<String, Object> row) {
        // Worked cases: ring flag false and move flag true give ringOn true and moveOn false,
        // hence index 0. Both flags false give index 2, both true give index 3, and only the ring
        // flag true gives index 1.
        String gid = String.valueOf(row.get("_gid"));
        boolean ringOn = !AppPreferences.getDefault().isRing(gid);
        boolean moveOn = !AppPreferences.getDefault().isMove(gid);
        return DeviceTypes.alarmTypes[ringOn ? (moveOn ? 2 : 0) : (moveOn ? 1 : 3)];
    }

    private static BeanCollections.DeviceBean legacyBean(String gid, String name, String alarmType) {
        BeanCollections.DeviceBean bean = new BeanCollections.DeviceBean();
        bean.devno = gid;
        bean.devname = name;
        bean.alarmtype = alarmType;
        // Flag "0" marks the none type and "1" every other type.
        bean.setFlag(alarmType.equals(DeviceTypes.alarmTypes[3]) ? "0" : "1");
        return bean;
    }

    private static BeanCollection.DeviceBean fcmBean(String gid, String name, String alarmType) {
        BeanCollection.DeviceBean bean = new BeanCollection.DeviceBean();
        bean.dev_id = gid;
        bean.dev_name = name;
        bean.alarm_type = alarmType;
        return bean;
    }

    /**
     * Callback for calls whose answers are only logged.
     */
    private static LTFBACallback log(String what) {
        return new LTFBACallback() {
            @Override
            public void onLTFBACallbackSuccess(String result) {
                LogUtil.i(what + ": " + result);
            }

            @Override
            public void onLTFBACallbackFailed(String code, String message) {
                LogUtil.e(what + " failed: " + code + " " + message);
            }
        };
    }

    /**
     * Waits for the answers of both servers, taking the first answer of each; succeeds only if
     * both do. The callback runs on the main thread.
     */
    private class Both {
        private final PushResult callback;
        /**
         * Null until that server answers; any later answer is ignored.
         */
        private Boolean legacy;
        private Boolean fcm;

        Both(PushResult callback) {
            this.callback = callback;
        }

        synchronized void legacy(int code) {
            if (legacy == null) {
                // Code 1 counts as success and any other code as failure.
                legacy = code == 1;
                done();
            }
        }

        /**
         * Each call returns a new adapter, but all of them feed the same fcm field.
         */
        LTFBACallback fcm() {
            return new LTFBACallback() {
                @Override
                public void onLTFBACallbackSuccess(String result) {
                    fcm(true);
                }

                @Override
                public void onLTFBACallbackFailed(String code, String message) {
                    fcm(false);
                }
            };
        }

        private synchronized void fcm(boolean success) {
            if (fcm == null) {
                fcm = success;
                done();
            }
        }

        /**
         * Both setters call this under the object's lock, and each field is set only once, so the
         * second answer to arrive posts the result exactly once; e.g. legacy code 1 with an FCM
         * failure posts false.
         */
        private void done() {
            if (legacy != null && fcm != null) {
                boolean success = legacy && fcm;
                main.post(() -> callback.onResult(success));
            }
        }
    }
}
