/*
 * Builds alarm-setting requests that carry the app's FCM token, posts them to the configured alarm
 * URL, and copies app meta-data into the shared LTFBAConfigure settings. Each public subscribe
 * method clears skip_wait_token, starts a worker thread that runs the matching do… method, and
 * then starts a timer thread. The worker blocks in getChannelTokenList on fcmLock until a token
 * appears or the timer sets the flag and wakes it, and notifyFcmLock lets outside code wake it to
 * read the token again. The server's reply goes straight to the caller's callback, and
 * initLTFBAPush sets up the values these requests read.
 */
package com.jaldezo.ltfbapush.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.jaldezo.ltfbapush.main.fcm.FcmPushService;
import com.jaldezo.ltfbapush.net.OkHttpRequest;
import com.jaldezo.ltfbapush.util.BeanCollection;
import com.jaldezo.ltfbapush.util.PackageUtil;
import com.jaldezo.ltfbapush.util.SharePrefsUtils;
import com.jaldezo.ltfbapush.util.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LTFBAPushService {

    private static boolean bIsRegisterHeartBeat = false; //是否注册了心跳包
    private static LTFBAPushService singleton =null;
    /**
     * Monitor shared by waiting workers, the timer thread and notifyFcmLock. Every wait and
     * notifyAll on it must hold it.
     */
    private static final Object fcmLock = new Object();
    /**
     * Set by the timer thread and cleared by each public subscribe call. It is volatile because
     * the worker reads it after leaving the synchronized block.
     */
    private static volatile boolean skip_wait_token = false;

    public static String FCM_CHANNEL = "FCM_CHANNEL";
    /**
     * Milliseconds the timer thread sleeps before it ends the token wait. initLTFBAPush sets it
     * back to 10000, replacing any value given earlier through setSubscribeTimeoutMS.
     */
    private long SUBSCRIBE_TIME_OUT_MS = 10000;

    public static final String TAG="LTFBAPushService";

    /**
     * Posts act_type "2" with an empty device list and no popup activity, pem or expansion. If the
     * token lookup has already reported a timeout, nothing is posted.
     */
    private void doCancelDevicesPushService(final Context context,final LTFBACallback callback) {
        LTFBAConfigure.sendDebugInfo("doCancelDevicesPushService ...");
        BeanCollection.AlarmSetBean alarmSetBean = new BeanCollection.AlarmSetBean();
        alarmSetBean.act_type = "2";
        alarmSetBean.push_mode = LTFBAConfigure.getPushMode();
        alarmSetBean.phone_type = "2";
        alarmSetBean.phone_lang = LTFBAConfigure.getPhoneLang();
        alarmSetBean.account = LTFBAConfigure.getUserAccount();
        alarmSetBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        alarmSetBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        alarmSetBean.dev_list = new ArrayList<>();
        alarmSetBean.popupActivity = null;
        alarmSetBean.pem = null;
        if(LTFBAConfigure.isNewJsonFormat())
            alarmSetBean.parse_type = 1;
        else
            alarmSetBean.parse_type = 0;
        alarmSetBean.app_expansion = null;
        alarmSetBean.web_expansion = null;
        alarmSetBean.app_token_list = getChannelTokenList(context,callback);
        // A null list means getChannelTokenList has already called the failure callback, so
        // posting now would report to the caller a second time.
        if (alarmSetBean.app_token_list == null) return;
        // The post outcome, success or failure, is passed to the caller's callback unchanged.
        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), alarmSetBean, TAG, new LTFBACallback() {
            @Override
            public void onLTFBACallbackSuccess(String result) {
                callback.onLTFBACallbackSuccess(result);
            }

            @Override
            public void onLTFBACallbackFailed(String code, String message) {
                callback.onLTFBACallbackFailed(code,message);
            }
        });
    }

    /**
     * Posts act_type "3" with the given devices. Unlike cancel, it also sends the app package name
     * as popupActivity and any app expansion text.
     */
    private void doModifyDevicesPushService(final Context context,final List<BeanCollection.DeviceBean> deviceBeans,final LTFBACallback callback) {

        // Fails at once; the caller's timeout thread still runs.
        if (deviceBeans == null) {
            LTFBAConfigure.sendDebugInfo("modifyDevicesPushService deviceBeans is null !!!");
            callback.onLTFBACallbackFailed("-1", "deviceBeans is null");
            return;
        }
        LTFBAConfigure.sendDebugInfo("doModifyDevicesPushService ...");
        BeanCollection.AlarmSetBean alarmSetBean = new BeanCollection.AlarmSetBean();
        alarmSetBean.act_type = "3";
        alarmSetBean.push_mode = LTFBAConfigure.getPushMode();
        alarmSetBean.phone_type = "2";
        alarmSetBean.phone_lang = LTFBAConfigure.getPhoneLang();
        alarmSetBean.account = LTFBAConfigure.getUserAccount();
        alarmSetBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        alarmSetBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        alarmSetBean.dev_list = deviceBeans;
        alarmSetBean.popupActivity = LTFBAConfigure.getAppPkgName();
        if(LTFBAConfigure.isNewJsonFormat())
            alarmSetBean.parse_type = 1;
        else
            alarmSetBean.parse_type = 0;
        // Expansion text is sent Base64-encoded from the platform default charset. For example,
        // "ab" becomes "YWI=" followed by the newline that Base64.DEFAULT appends. Empty or null
        // text leaves app_expansion untouched.
        String appExpansion=LTFBAConfigure.getAppExpansion();
        if(!TextUtils.isEmpty(appExpansion)){
            alarmSetBean.app_expansion = new String(Base64.encode(appExpansion.getBytes(), Base64.DEFAULT));
        }
        alarmSetBean.app_token_list = getChannelTokenList(context,callback);
        if (alarmSetBean.app_token_list == null) return;
        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), alarmSetBean, TAG, new LTFBACallback() {
            @Override
            public void onLTFBACallbackSuccess(String result) {
                callback.onLTFBACallbackSuccess(result);
            }

            @Override
            public void onLTFBACallbackFailed(String code, String message) {
                callback.onLTFBACallbackFailed(code,message);
            }
        });
    }

    /**
     * Posts act_type "5" with the caller's devices. A null list fails with code "-1" before any
     * token wait, while an empty list is sent as it is.
     */
    private void doRegisterDevicesPushService(final Context context,final List<BeanCollection.DeviceBean> deviceBeans,final LTFBACallback callback) {

        if (deviceBeans == null) {
            LTFBAConfigure.sendDebugInfo("registerDevicesPushService deviceBeans is null !!!");
            callback.onLTFBACallbackFailed("-1", "deviceBeans is null");
            return;
        }
        LTFBAConfigure.sendDebugInfo("doRegisterDevicesPushService ...");
        BeanCollection.AlarmSetBean alarmSetBean = new BeanCollection.AlarmSetBean();
        alarmSetBean.act_type = "5";
        alarmSetBean.push_mode = LTFBAConfigure.getPushMode();
        alarmSetBean.phone_type = "2";
        alarmSetBean.phone_lang = LTFBAConfigure.getPhoneLang();
        alarmSetBean.account = LTFBAConfigure.getUserAccount();
        alarmSetBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        alarmSetBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        alarmSetBean.dev_list = deviceBeans;
        alarmSetBean.popupActivity = LTFBAConfigure.getAppPkgName();
        if(LTFBAConfigure.isNewJsonFormat())
            alarmSetBean.parse_type = 1;
        else
            alarmSetBean.parse_type = 0;
        String appExpansion=LTFBAConfigure.getAppExpansion();
        if(!TextUtils.isEmpty(appExpansion)){
            alarmSetBean.app_expansion = new String(Base64.encode(appExpansion.getBytes(), Base64.DEFAULT));
        }
        alarmSetBean.app_token_list = getChannelTokenList(context,callback);
        if (alarmSetBean.app_token_list == null) return;
        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), alarmSetBean, TAG, new LTFBACallback() {
            @Override
            public void onLTFBACallbackSuccess(String result) {
                callback.onLTFBACallbackSuccess(result);
            }

            @Override
            public void onLTFBACallbackFailed(String code, String message) {
                callback.onLTFBACallbackFailed(code,message);
            }
        });


    }

    /**
     * Posts act_type "1" with dev_list set to null, so no devices are sent, but the package name
     * and expansion text still go out.
     */
    private void doResumeDevicesPushService(final Context context,final LTFBACallback callback) {
        LTFBAConfigure.sendDebugInfo("doResumeDevicesPushService ...");
        BeanCollection.AlarmSetBean alarmSetBean = new BeanCollection.AlarmSetBean();
        alarmSetBean.act_type = "1";
        alarmSetBean.push_mode = LTFBAConfigure.getPushMode();
        alarmSetBean.phone_type = "2";
        alarmSetBean.phone_lang = LTFBAConfigure.getPhoneLang();
        alarmSetBean.account = LTFBAConfigure.getUserAccount();
        alarmSetBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        alarmSetBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        alarmSetBean.dev_list = null;
        alarmSetBean.popupActivity = LTFBAConfigure.getAppPkgName();
        if(LTFBAConfigure.isNewJsonFormat())
            alarmSetBean.parse_type = 1;
        else
            alarmSetBean.parse_type = 0;

        String appExpansion=LTFBAConfigure.getAppExpansion();
        if(!TextUtils.isEmpty(appExpansion)){
            alarmSetBean.app_expansion = new String(Base64.encode(appExpansion.getBytes(), Base64.DEFAULT));
        }
        alarmSetBean.app_token_list = getChannelTokenList(context,callback);
        if (alarmSetBean.app_token_list == null) return;

        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), alarmSetBean, TAG, new LTFBACallback() {
            @Override
            public void onLTFBACallbackSuccess(String result) {
                callback.onLTFBACallbackSuccess(result);
            }

            @Override
            public void onLTFBACallbackFailed(String code, String message) {
                callback.onLTFBACallbackFailed(code,message);
            }
        });
    }

    /**
     * Blocks the calling thread until an FCM token is available or the subscribe timeout fires.
     * Only call it from the worker threads started by the public methods. On the timeout it
     * reports the failure and returns null, and no request is sent.
     */
    private HashMap<String, BeanCollection.TokenBean> getChannelTokenList(final Context context,final LTFBACallback callback) {
        // When the FCM channel is off, this map stays empty and is returned without waiting, so
        // the request goes out with no tokens.
        HashMap<String, BeanCollection.TokenBean> mapTokenBean = new HashMap<>();
        if (LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL) {
            // If a token is already present, the loop is skipped and there is no wait.
            String fcmToken = FcmPushService.getSingleton().getToken(context);
            // The flag is checked under the lock before waiting, so a timeout that has already
            // fired ends the wait at once, and a later one wakes it with notifyAll.
            while (fcmToken == null) {
                synchronized (fcmLock) {
                    try {
                        if (!skip_wait_token) fcmLock.wait();

                    } catch (InterruptedException e) {
                        // An interrupt is only logged. The token is read again, and the loop waits
                        // again unless the flag has been set.
                        e.printStackTrace();
                    }
                    fcmToken = FcmPushService.getSingleton().getToken(context);
                }
                // Once the timeout has fired, the sentinel stands in for a token still missing.
                if(skip_wait_token && fcmToken == null)
                    fcmToken = "obtain_fcmToken_timeout";
            }
            // On timeout, the failure callback gets code "-100" and null is returned.
            if(!fcmToken.equalsIgnoreCase("obtain_fcmToken_timeout")) {
                // The token is stored under the key "fcm" with fixed platform and mode values and
                // the configured FCM access key.
                BeanCollection.TokenBean tokenBean = new BeanCollection.TokenBean();
                tokenBean.app_key = LTFBAConfigure.getFcmAccessKey();
                tokenBean.app_token = fcmToken;
                tokenBean.push_platform = "4";
                tokenBean.push_mode = 2;
                mapTokenBean.put("fcm", tokenBean);
                LTFBAConfigure.sendDebugInfo("fcmToken : " + tokenBean);
            }else {
                LTFBAConfigure.sendDebugInfo("FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
                callback.onLTFBACallbackFailed("-100","FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
                return null;
            }

        }

        return mapTokenBean;
    }

    /**
     * Creates the shared instance on first use. The lock, the timeout flag and the heartbeat flag
     * are static, so every instance shares them.
     */
    public static LTFBAPushService getSingleton() {
        if (singleton == null)
            singleton = new LTFBAPushService();
        return singleton;
    }

    public void release(Context context) {
    }

    public String getPushChannelID(){
        return LTFBAConfigure.getPushChannelID();
    }

    /**
     * Each manifest value is read with a fallback of "invalid" and is applied only when the value
     * read differs from it, ignoring case. A missing key therefore keeps the value LTFBAConfigure
     * already holds.
     */
    public void initLTFBAPush(final Context context, final LTFBACallback callback) {
        ULog.d("LTFBAPushService", "initLTFBAPush Current android.os.Build.MANUFACTURER : " + android.os.Build.MANUFACTURER);
        //先取 httpclient的超時間時間
        final String timeoutText = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(),
                "LTFBA.httpclient.timeout", "30");
        try{
            // A missing key yields "30". A value that is not a number is logged and ignored, which
            // leaves OkHttpRequest's current default in place.
            int timeout = Integer.parseInt(timeoutText);
            OkHttpRequest.setDefaultTimeout(timeout);
        }catch (Exception e){
            e.printStackTrace();
        }
        String systemId = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(),
                "com.jaldezo.app.systemid", "invalid");
        if(!systemId.equalsIgnoreCase("invalid")) {
            LTFBAConfigure.setLtSystemID(systemId);
        }

        String channelId = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(),
                "com.google.firebase.messaging.default_notification_channel_id", "invalid");
        if(!channelId.equalsIgnoreCase("invalid")) {
            LTFBAConfigure.setPushChannelID(channelId);
        }

        String projectNum = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(),
                "com.jaldezo.fcm.projectnumber", "invalid");
        if(!projectNum.equalsIgnoreCase("invalid")) {
           LTFBAConfigure.setFcmProjectNum(projectNum);
        }

        String fcmAccessKey = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(),
                "com.jaldezo.fcm.accesskey", "invalid");
        if(!fcmAccessKey.equalsIgnoreCase("invalid")) {
            LTFBAConfigure.setFcmAccessKey(fcmAccessKey);
        }

        // FCM init receives the caller's callback and runs only when the channel is enabled at the
        // time of this call.
        if (LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL)
            FcmPushService.getSingleton().initFcmPush(context, callback);

        SUBSCRIBE_TIME_OUT_MS = 10000;
    }

    /**
     * The flag is cleared before the worker starts, so a flag left set by an earlier call does not
     * end this wait at once. A new timer is then started. The method returns immediately, and the
     * result arrives through the callback.
     */
    public void cancelDevicesPushService(final Context context, final LTFBACallback callback) {
        skip_wait_token = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doCancelDevicesPushService(context, callback);
            }
        }).start();
        startSubscribeTimeout();
    }

    /**
     * Uses the same thread and timer sequence as cancelDevicesPushService. deviceBeans reaches the
     * worker unchanged, and a null list is rejected there.
     */
    public void modifyDevicesPushService(final Context context, final List<BeanCollection.DeviceBean> deviceBeans, final LTFBACallback callback) {
        skip_wait_token = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doModifyDevicesPushService(context, deviceBeans, callback);
            }
        }).start();
        startSubscribeTimeout();
    }

    /**
     * Uses the same thread and timer sequence as cancelDevicesPushService, calling
     * doRegisterDevicesPushService on the worker.
     */
    public void registerDevicesPushService(final Context context, final List<BeanCollection.DeviceBean> deviceBeans, final LTFBACallback callback) {
        skip_wait_token = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doRegisterDevicesPushService(context, deviceBeans, callback);
            }
        }).start();
        startSubscribeTimeout();
    }

    /**
     * Uses the same thread and timer sequence as cancelDevicesPushService, calling
     * doResumeDevicesPushService on the worker.
     */
    public void resumeDevicesPushService(final Context context, final LTFBACallback callback) {
        skip_wait_token = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doResumeDevicesPushService(context, callback);
            }
        }).start();
        startSubscribeTimeout();
    }

    /**
     * Wakes every worker waiting in getChannelTokenList so it reads the token again. A worker that
     * still finds none waits again unless the timeout flag is set.
     */
    public static void notifyFcmLock() {
        synchronized (fcmLock) {
            fcmLock.notifyAll();
        }
    }

    public void setThirdChannelActivity(String activityName) {
        LTFBAConfigure.setThirdChannelActivity(activityName);
    }

    public void setAlarmUrl(String url) {
        LTFBAConfigure.setAlarmSetUrl(url);
    }

    public void setUserAccount(String account) {
        LTFBAConfigure.setUserAccount(account);
    }

    public void setLtSystemID(String systemId) {
        LTFBAConfigure.setLtSystemID(systemId);
    }

    public void setLTImeiToken(String token) {
        LTFBAConfigure.setLTPhoneImei(token);
    }

    public void setAppPkgName(String pkgName) {
        LTFBAConfigure.setAppPkgName(pkgName);
    }

    public void setPhoneLang(String lang) {
        LTFBAConfigure.setPhoneLang(lang);
    }

    /**
     * The application context is stored only when debug is turned on and a context is given.
     * Turning debug off keeps any context already stored.
     */
    public void setDebugMode(Context applicationContext,boolean mode) {
        LTFBAConfigure.DEBUG = mode;
        if (mode) {
            if(applicationContext != null)
                LTFBAConfigure.applicationContext = applicationContext.getApplicationContext(); //记录一下
            LTFBAConfigure.sendDebugInfo("Open debug Mode");
        }
    }

    /**
     * getChannelTokenList and initLTFBAPush both read this flag, so a change affects only calls
     * made after it.
     */
    public void setFcmChannelEnable(boolean enable) {
        LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL = enable;
    }

    public boolean isFcmChannelEnable() {
        return LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL;
    }

    public void setSysPushMode(int mode) {
        LTFBAConfigure.setPushMode(mode);
    }

    public void setAppExpansion(String appExpansion){
        LTFBAConfigure.setAppExpansion(appExpansion);
    }

    /**
     * Returns the token as read before any init. With autoInit, an empty token starts FCM init
     * only when context is non-null, and this call still returns the empty value.
     */
    public String getFcmToken(final Context context,boolean autoInit){
        String fcmToken = FcmPushService.getSingleton().getToken(context);

        if(TextUtils.isEmpty(fcmToken) && context != null && autoInit){
            FcmPushService.getSingleton().initFcmPush(context,null);
        }
        return fcmToken;
    }

    /**
     * A null intent returns null without calling the FCM service. Otherwise the FCM service
     * produces the result.
     */
    public String filterThirdChannelNotification(final Context context, Intent intent,boolean fgServer) {
        if(intent == null)
            return null;
        return FcmPushService.getSingleton().filterFCMNotification(context, intent,fgServer);
    }

    /**
     * Sets the flag that the do… methods turn into parse_type 1 or 0, and also passes it to
     * SharePrefsUtils.
     */
    public void enableNewJsonFormat(final Context context, boolean enable) {
        LTFBAConfigure.enableNewJsonFormat(enable);
        //保存到配置文件中
        SharePrefsUtils.setJsonParseType(context,enable);
    }

    /**
     * Affects only timers started after this call, because a sleeping timer has already read its
     * delay.
     */
    public void setSubscribeTimeoutMS(long timeoutMs) {
        SUBSCRIBE_TIME_OUT_MS = timeoutMs;
    }



    /**
     * The flag is set before notifyAll, so a woken worker with no token sees it and stops instead
     * of waiting again. If the sleep is interrupted, the exception is only logged and this thread
     * never sets the flag.
     */
    private void startSubscribeTimeout(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SUBSCRIBE_TIME_OUT_MS);
                    skip_wait_token = true;
                    synchronized (fcmLock){
                        fcmLock.notifyAll();
                    }

                }catch (Exception exp){
                    exp.printStackTrace();
                }
            }
        }).start();
    }
}
