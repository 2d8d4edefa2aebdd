/*
 * Acts as the single entry point of a push SDK. PushInit works out a token of the form
 * "appname/deviceid" and a language code. init turns these into one shared alarm-setting request
 * bean and saves the two token halves to preferences. The set, open and close methods fill that
 * bean with device lists and send it through NetRequest. AddNewConnection and DeleteConnection
 * keep a stored set of "ip:port" keys and tell the push service of each change by broadcast. The
 * setters write static LTConstants flags and return the instance for chaining, so they should run
 * before PushInit, whose init reads some of them.
 */
package com.sydefen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sydefen.entity.CompanyVersion;
import com.sydefen.net.BeanCollections;
import com.sydefen.net.INetResponse;
import com.sydefen.net.NetRequest;
import com.sydefen.service.LogService;
import com.sydefen.service.PushServices;
import com.sydefen.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * SDK 核心类用于处理
 * 1.主要包含网络请求相关的逻辑。
 * 2.数据处理逻辑 响应 长连接
 * 3.配合PushServices  处理长连接Socket的逻辑
 * */
public class LTPushSevices {
    private static final String TAG = "LTPushSevices";
    private boolean isSDKVerify = true; // 用于校验认证信息
    private static final int ReVerifyNum = 5;
    private static final int FailReVerifyNum = 2;
    /**
     * Set to 0 by each PushInit and by userAuth, and raised by one after each alarm-setting
     * request is sent.
     */
    private int verifyCount;  //一次SDK 计数

    /**
     * Server-side language code as a string, either from getPushLanguage or supplied by the
     * caller; it is copied into alarmBean.plang only when init runs.
     */
    private String language; //推送语言
    /**
     * Created only in init, so PushInit must run before any set, open or close call. Every alarm
     * request reuses and overwrites this one bean.
     */
    private BeanCollections.AlarmSetBean alarmBean;
    private String packageName;
    private String appToken;
    /**
     * Assigned by init and ActionStart; the connection-list methods and clearAllShareData read it.
     */
    private Context mContext = null;
    /**
     * volatile so that a thread passing the unlocked null check in getSingleton sees a fully built
     * instance.
     */
    private static volatile LTPushSevices singleton;

    private LTPushSevices() {
    }

    //Get APPName 获取应用程序名称
    private String getApplicationName(Context context) {
        // Reads the label the package manager reports for this app, which PushInit uses as the
        // first half of the default token.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo ;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    //获取推送语言配置
    private String getPushLanguage(Context context) {
        int voice = 0;
        // Maps the locale's country to a fixed code by string match: "US" or "GB" give "2", "FR"
        // gives "17", and any unlisted country such as "CA" leaves the code at "0".
        String country = context.getResources().getConfiguration().locale.getCountry();
        if (country.equals("CN")) {
            voice = 1;
        } else if (country.equals("GB") || country.equals("US")) {
            voice = 2;
        } else if (country.equals("TW")) {
            voice = 3;
        } else if (country.equals("RU")) {
            voice = 4;
        } else if (country.equals("PL")) {
            voice = 5;
        } else if (country.equals("IT")) {
            voice = 6;
        } else if (country.equals("NL")) {
            voice = 7;
        } else if (country.equals("HR")) {
            voice = 8;
        } else if (country.equals("PT")) {
            voice = 9;
        } else if (country.equals("JP")) {
            voice = 10;
        } else if (country.equals("EG")) {
            voice = 11;
        } else if (country.equals("GR")) {
            voice = 12;
        } else if (country.equals("VN")) {
            voice = 13;
        } else if (country.equals("KR")) {
            voice = 14;
        } else if (country.equals("ES")) {
            voice = 15;
        } else if (country.equals("DE")) {
            voice = 16;
        } else if (country.equals("FR")) {
            voice = 17;
        } else if (country.equals("TR")) {
            voice = 18;
        }
        Log.i("PushMsgManager", "报警语言值：" + voice);
        return voice + "";
    }

    // 随机数
    private String getRandom(int digit) {
        // Takes a random long modulo 10^10, so the value has at most ten digits, then left-pads it
        // with zeros to the requested width. For example, a value of 42 with digit 6 becomes
        // "000042", while a nine-digit value is returned unpadded.
        String number = String.valueOf(Math.abs(new Random().nextLong() % 10000000000L));
        for (int i = number.length(); i < digit; i++) {
            number = "0" + number;
        }
        return number;
    }

    // 单例，双重检查模式
    public static LTPushSevices getSingleton() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating an instance.
        if (singleton == null) {
            synchronized (LTPushSevices.class) {
                if (singleton == null) {
                    singleton = new LTPushSevices();
                }
            }
        }
        return singleton;
    }

    /**
     * <p>SDK核心初始化接口，
     * <p>1.个性化设置准备
     * <p>2.推送参数准备
     *
     * @param context context
     */
    private void init(Context context) {
        mContext = context;
        if (LTConstants.DEBUG_MODE) Log.i(TAG, "SDK 开始初始化");
        // Manifest values are read before the bean's auth key is filled, so a key set there is
        // already in place when getCurrentSdkKey is called.
        if (LTConstants.USER_DEFINITION) {
            setCustomValue(context);
        }
        // Copies packageName-independent fields, language and appToken into the bean at this
        // moment; later updateToken or updateLanguage calls do not reach the bean until init runs
        // again.
        alarmBean = new BeanCollections.AlarmSetBean();
        alarmBean.acttype = "1";
        alarmBean.authkey = LTConstants.getCurrentSdkKey();
        alarmBean.oldtoken = "";
        alarmBean.pem = "";
        alarmBean.plang = language;
        alarmBean.ptype = "3";
        alarmBean.token = appToken;
        // A token such as "MyApp/123456" splits into "MyApp" and "123456", which are saved as
        // APP_NAME and PHONE_IMEI. "a/b/c" or a token without a slash gives a part count other
        // than two, so nothing is saved, although the bean above is already built.
        String[] parts=appToken.split("/");
        if (parts.length!=2){
            Log.w(TAG, "token error.");
            return;
        }
        PreferenceUtil.putString(context,PreferenceUtil.APP_NAME,parts[0]);
        PreferenceUtil.putString(context,PreferenceUtil.PHONE_IMEI,parts[1]);
    }

    /**
     * <p>获取用户自定义数据
     *
     * @param context mContext
     */
    private void setCustomValue(Context context) {
        // Loads the manifest meta-data and, when present, overwrites the static user key and base
        // URL; if the package lookup fails it returns and leaves both unchanged.
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (appInfo != null && appInfo.metaData != null) {
            LTConstants.USER_SDKKEY = appInfo.metaData.getString(LTConstants.DEFINITION_KEY);
            LTConstants.USER_BASE_URL = appInfo.metaData.getString(LTConstants.DEFINITION_URL);
        } else {
            Log.e(TAG, "user definition data err.");
        }
    }

    /**
     * PSDK用户认证接口
     */
    private void userAuth() {
        // The request is asynchronous, so isSDKVerify changes only when onResult fires, after this
        // method has returned.
        if (LTConstants.NEED_VERIFY) {
            BeanCollections.AuthBean authBean = new BeanCollections.AuthBean();
            authBean.bundleid = packageName;
            authBean.packname = "";
            authBean.keyes = LTConstants.getCurrentSdkKey();
            authBean.os = "3";
            Log.i(TAG, "userAuth packageName：" + packageName);
            NetRequest.getInstance().userAuth(authBean, new INetResponse() {
                @Override
                public void onResult(int errorCode) {
                    Log.i(TAG, "userAuth result：" + errorCode);
                    // -1 (communication error) and 1 both leave verification passing. Any other
                    // code marks it failed and logs the code between two random six-or-more-digit
                    // numbers.
                    switch (errorCode) {
                        case -1:
                            Log.w("SDK_CODE", "communication error");
                            isSDKVerify = true;
                            break;
                        case 1:
                            isSDKVerify = true;
                            break;
                        default:
                            isSDKVerify = false;
                            Log.w("SDK_CODE", getRandom(6) + "-" + errorCode + "-" + getRandom(6));
                            break;
                    }
                }
            });
        } else {
            Log.v(TAG, "The SDK does not require authentication");
        }
        // Runs right after the request is dispatched, not after the reply arrives.
        verifyCount = 0;
    }

    /**
     * 启动连接服务
     * @param context  a context
     */
    public void ActionStart(Context context) {
        // Keeps the context so that later connection-list calls have one even when PushInit has
        // not run.
        this.mContext = context;
        if (LTConstants.DEBUG_MODE) {
            Log.v(TAG, "action start with: " + LTConstants.getCustomizePushUrl());
        }
        PushServices.actionStart(context);
    }

    /**
     * 停止连接服务
     * @param context a context
     */
    public void ActionStop(Context context) {
        PushServices.actionStop(context);
    }

    /**
     * 对日志Service的管理
     * @param context a context
     * @return a object that itself. 链式调用
     */
    public LTPushSevices startLogSave(Context context) {
        Intent intent = new Intent(context, LogService.class);
        // API level 26 and above does not allow a plain background service start, so the log
        // service is started as a foreground service there.
        if (Build.VERSION.SDK_INT > 25) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        return this;
    }

    /**
     * 增加连接
     *
     * @param urlIp ip 增加ip地址
     * @param port  port 增加连接端口
     */
    public void AddNewConnection(String urlIp, int port) {
        // The connection list can be changed only when the SDK is not the V1 build; otherwise the
        // call just logs a warning.
        if (!LTConstants.IsVersionV1()) {
            if (mContext == null) {
                Log.e(TAG, "context is null. ");
            }else{
                if (LTConstants.DEBUG_MODE) {
                    Log.v(TAG, "action start : " + urlIp + ":" + port);
                }
                Set<String> taskUrl = new HashSet<>(PreferenceUtil.getSetList(mContext, PreferenceUtil.URL_LIST, new HashSet<String>()));
                for (String s : taskUrl) {
                    // If the key is already stored, the method returns without saving or
                    // broadcasting, so adding the same address twice has no effect.
                    if (s.equals(urlIp + ":" + port)) return;
                }
                taskUrl.add(urlIp + ":" + port);
                PreferenceUtil.putSetList(mContext, PreferenceUtil.URL_LIST, taskUrl);
                String key = urlIp + ":" + port;
                Intent intent = new Intent("pushservice.brocast.addnewpush");
                intent.putExtra("addpushkey", key);
                // The push service learns of the new address only through this broadcast.
                mContext.sendBroadcast(intent);
            }
        } else {
            Log.w(TAG, "Invalid,This is a custom SDK");
        }
    }

    /**
     * 删除连接
     * @param urlIp ip 地址
     * @param port  端口号
     */
    public void DeleteConnection(String urlIp, int port) {
        // A null or empty address, or a port of 0 or below, is ignored without any log.
        if (urlIp == null || urlIp.equals("") || port < 1) {
            return;
        }
        if (!LTConstants.IsVersionV1()) {
            if (mContext == null) {
                Log.e(TAG, "context is null. ");
            }else{
                if (LTConstants.DEBUG_MODE) {
                    Log.v(TAG, "action delete push ip = " + urlIp + ",push port = " + port);
                }
                Set<String> taskUrl = new HashSet<>(PreferenceUtil.getSetList(mContext, PreferenceUtil.URL_LIST, new HashSet<String>()));
                for (String s : taskUrl) {
                    String[] ss = s.split(":");
                    if (ss[0].equals(urlIp) && Integer.parseInt(ss[1]) == port) {
                        String key = urlIp + ":" + port;
                        Log.e(TAG, "del --" + key);
                        Intent intent = new Intent("pushservice.brocast.delpush");
                        intent.putExtra("delpushkey", key);
                        mContext.sendBroadcast(intent);
                        taskUrl.remove(s);
                        // Stops the loop right after removing from the set being iterated; going
                        // on would make the iterator throw ConcurrentModificationException. Only
                        // the first match is removed.
                        break;
                    }
                }
                // The set is written back even when nothing matched, which leaves the stored data
                // unchanged.
                PreferenceUtil.putSetList(mContext, PreferenceUtil.URL_LIST, taskUrl);

            }
        } else {
            Log.w(TAG, "Invalid,This is a custom SDK");
        }
    }

    /**
     * 推送初始化接口，不指定token
     * 使用本地生成的默认值
     * @param context a context
     */
    public void PushInit(Context context) {
        // getDeviceId needs phone-state permission. Without it a SecurityException is caught and
        // imei stays null, which moves on to the fallbacks below.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // The device id falls back in order: telephony device id, then the Wi-Fi MAC address with
        // its colons removed (not the placeholder every app gets since Android 6), then ANDROID_ID.
        if (imei == null || imei.length() <= 0) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            imei = mac == null || mac.equals("02:00:00:00:00:00") ? null : mac.replace(":", "");
        }
        if (imei == null || imei.length() <= 0) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (imei != null && imei.length() > 0) {
            String appName = getApplicationName(context);
            // Names of 8 or more characters are cut to 7; for example "PushDemoApp" becomes
            // "PushDem", giving a token like "PushDem/<deviceid>".
            if (appName.length() >= 8) appName = appName.substring(0, 7);
            String token = appName + "/" + imei.trim();
            if (LTConstants.DEBUG_MODE) Log.i(TAG, "本机的token是：" + token);
            packageName = context.getPackageName();
            appToken = token;
            language = getPushLanguage(context);
            verifyCount = 0;
            // Fields must be set before init, because init copies them into the bean. If no id
            // source works, init never runs and alarmBean stays null.
            init(context);
        } else {
            Log.e(TAG, "Failed to initialize");
        }
    }

    /**
     * 推送初始化接口
     *
     * @param context a context
     * @param token   用户指定Token
     */
    public void PushInit(Context context, String token) {
        // The caller's token should have the form "name/id"; otherwise init skips saving the token
        // parts.
        packageName = context.getPackageName();
        appToken = token;
        language = getPushLanguage(context);
        verifyCount = 0;
        init(context);
    }

    /**
     * @param context  a context
     * @param token    用户指定Token
     * @param language 用户指定推送的字符串 根据服务端的定义
     */
    public void PushInit(Context context, String token, String language) {
        // Uses the caller's language string as given, instead of the locale-derived code.
        packageName = context.getPackageName();
        appToken = token;
        this.language = language;
        verifyCount = 0;
        init(context);
    }


    /**
     * 设置指定公司的版本信息
     * @param companyVersion 公司版本
     * @param string         公司的标识字符串
     * @return a object it self 链式调用
     */
    public LTPushSevices setCompany(CompanyVersion companyVersion, String string) {
        // The company is changed only when the key matches; a wrong key is ignored silently, and a
        // null string throws NullPointerException.
        if (string.equals(LTConstants.SECRET_KEY)) {
            LTPushConfigure.CURRENT_COMPANY = companyVersion;
        }
        return this;
    }

    /**
     * 设置是否是Debug Mode
     * 打开SDK log
     *
     * @param value a boolean
     * @return a object it self 链式调用
     */
    public LTPushSevices setDebugMode(boolean value) {
        // Sets a static flag, so the change affects every user of LTConstants in the process.
        LTConstants.DEBUG_MODE = value;
        return this;
    }

    /**
     * 设置是否需要ping
     *
     * @param isOpen boolean  true 表示ping
     * @return a object it self 链式调用
     */
    public LTPushSevices setPingMode(boolean isOpen) {
        LTConstants.NEED_PING = isOpen;
        return this;
    }

    /**
     * 设置是否需要进行用户认证
     *
     * @param string   规避其他公司误用
     * @param isVerify boolean
     * @return a object it self 链式调用
     */
    public LTPushSevices setVerifyMode(boolean isVerify, String string) {
        // As with setCompany, a wrong key leaves NEED_VERIFY unchanged and a null key throws.
        if (string.equals(LTConstants.SECRET_KEY)) {
            LTConstants.NEED_VERIFY = isVerify;
        }
        return this;
    }

    /**
     * 是否对外的服务地址可以进行自定义配置
     * //包括：自定义连接服务ip 端口；
     * <pre>
     *  <code>
     *  <meta-data
     *  android:name="LT_PUSH_KEY"android:value="数据库分配KEY"/>
     *  <meta-data android:name="LT_PUSH_URL" android:value="地址"/>
     *  </code>
     * </pre>
     *
     * @param isUser boolean
     * @return a object it self 链式调用
     */
    public LTPushSevices setUserDefinedMode(boolean isUser) {
        // Must be set before PushInit, because init reads this flag to decide whether to load the
        // manifest values.
        LTConstants.USER_DEFINITION = isUser;
        return this;
    }


    /**
     * 获取状态灯控制消息
     * @param intent from action for boardcase
     * @return a string
     */
    public String getStatusMessage(Intent intent) {
        // Returns "" when the broadcast carries no status extra, so callers cannot tell a missing
        // extra from an empty message.
        if (intent.hasExtra(LTConstants.STATUS_KEY)) {
            return intent.getStringExtra(LTConstants.STATUS_KEY);
        } else {
            return "";
        }
    }

    /**
     * 获取应用连接状态消息
     * @param intent 广播意图对象
     * @return a string
     */
    public String getConnectMessage(Intent intent) {
        if (intent.hasExtra(LTConstants.CONNECT_KEY)) {
            return intent.getStringExtra(LTConstants.CONNECT_KEY);
        } else {
            return "";
        }
    }


    /**
     * 更新token 信息
     *
     * @param token 建议用户自定义
     * @return a object it self 链式调用
     */
    public LTPushSevices updateToken(String token) {
        // Only the field changes; alarmBean.token keeps the token copied by init until init runs
        // again.
        appToken = token;
        return this;
    }

    /**
     * 更新推送语言语言
     * @param language  推送语言
     * @return a object it self 链式调用
     */
    public LTPushSevices updateLanguage(String language) {
        // Like updateToken, this does not update alarmBean.plang until init runs again.
        this.language = language;
        return this;
    }

    /**
     * 清除URL列表数据
     */
    public void clearAllShareData() {
        // The stored set is copied, emptied and written back.
        Set<String> taskUrl = new HashSet<>(PreferenceUtil.getSetList(mContext, PreferenceUtil.URL_LIST, new HashSet<String>()));
        // Clears only the stored list; no delete broadcast is sent, so connections already open
        // are not told.
        taskUrl.clear();
        PreferenceUtil.putSetList(mContext, PreferenceUtil.URL_LIST, taskUrl);
    }

    /**
     * 设置推送明细
     *
     * @param list     DeviceBean 请参考模型
     * @param response 回调
     */
    public void setPushSever(List<BeanCollections.DeviceBean> list, INetResponse response) {
        // When alarm setting is closed, nothing is sent and the response callback is never called.
        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
        } else {
            alarmBean.acttype = "1";
            alarmBean.dlist = list;
            // A null or empty list is still sent as is. A non-empty language on the first device
            // overrides plang, and the override stays in the shared bean for later requests.
            if (list != null && list.size() > 0) {
                if (list.get(0).language != null && !list.get(0).language.equals("")) {
                    alarmBean.plang = list.get(0).language;
                }
            }
            NetRequest.getInstance().alarmSet(alarmBean, response);
            verifyCount++;
        }
    }

    /**
     * 打开连接
     *
     * @param lists    设备信息
     * @param response 回调
     */
    public void openPushSever(List<BeanCollections.DeviceBean> lists, INetResponse response) {
        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
        } else {
            // Changes the flag on the caller's own beans to "1" before sending; a null list throws
            // here.
            for (BeanCollections.DeviceBean bean : lists) {
                bean.setFlag("1");
            }
            alarmBean.acttype = "1";
            alarmBean.dlist = lists;
            if (lists.size() > 0 && lists.get(0).language != null && !lists.get(0).language.equals("")) {
                alarmBean.plang = lists.get(0).language;
            }
            NetRequest.getInstance().alarmSet(alarmBean, response);
            verifyCount++;
        }
    }

    /**
     * 单个打开推送服务
     *
     * @param bean     deviceBean 请参考模型设置
     * @param response 回调
     */
    public void openDevicePushSever(BeanCollections.DeviceBean bean, INetResponse response) {
        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
        } else {
            bean.setFlag("1");
            List<BeanCollections.DeviceBean> list = new ArrayList<>();
            list.add(bean);
            // Single-device requests use action type "2", while the list methods use "1".
            alarmBean.acttype = "2";
            alarmBean.dlist = list;
            if (bean.language != null && !bean.language.equals("")) {
                alarmBean.plang = bean.language;
            }
            NetRequest.getInstance().alarmSet(alarmBean, response);
            verifyCount++;
        }
    }

    /**
     * 关闭连接
     *
     * @param lists    设备信息
     * @param response 回调
     */
    public void closePushSever(List<BeanCollections.DeviceBean> lists, INetResponse response) {
        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
        } else {
            // Same as openPushSever, but each bean's flag is set to "0".
            for (BeanCollections.DeviceBean bean : lists) {
                bean.setFlag("0");
            }
            alarmBean.acttype = "1";
            alarmBean.dlist = lists;
            if (lists.size() > 0 && lists.get(0).language != null && !lists.get(0).language.equals("")) {
                alarmBean.plang = lists.get(0).language;
            }
            NetRequest.getInstance().alarmSet(alarmBean, response);
            verifyCount++;
        }
    }

    /**
     * 单个关闭连接服务
     *
     * @param bean     deviceBean 请参考模型设置
     * @param response 回调
     */
    public void closeDevicePushSever(BeanCollections.DeviceBean bean, INetResponse response) {
        if (LTConstants.ALARM_SET_CLOSE) {
            Log.w(TAG, "This feature is not supported");
        } else {
            // Marks the one bean with flag "0" and sends it as a one-item list with action type
            // "2".
            bean.setFlag("0");
            List<BeanCollections.DeviceBean> list = new ArrayList<>();
            list.add(bean);
            alarmBean.acttype = "2";
            alarmBean.dlist = list;
            if (bean.language != null && !bean.language.equals("")) {
                alarmBean.plang = bean.language;
            }
            NetRequest.getInstance().alarmSet(alarmBean, response);
            verifyCount++;
        }
    }

    /**
     * Passes the listener straight to the static PushServices, so only the last listener set is
     * kept there.
     */
    public void setStatusListener(PushServices.ServiceStatusListener listener){
        PushServices.setStatusListener(listener);
    }

}
