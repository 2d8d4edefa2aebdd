/*
 * Process-wide settings of the token push SDK, held in static fields. Setters store values and
 * getters read them. Until a value is set, getters return null, 0 or false, and nothing here saves
 * the values beyond the process. sendDebugInfo logs through ULog only while DEBUG is true.
 */
package com.jaldezo.ltfbapush.main;

import android.content.Context;

import com.jaldezo.ltfbapush.util.ULog;

/**
 * Settings of the token push SDK, shared by all its requests.
 */
public class LTFBAConfigure {
    /**
     * Public and mutable, so any caller can switch the FCM channel for every later request.
     */
    public static boolean OPEN_FCM_PUSH_CHANNEL = true;
    public static boolean DEBUG = false;
    /**
     * Public and not assigned in this class, so it stays null until a caller sets it.
     */
    public static Context applicationContext;
    private static int pushMode;
    private static String phoneLang;
    private static String userAccount;
    private static String ltSystemID;
    private static String ltPhoneImei;
    private static boolean newJsonFormat;
    private static String alarmSetUrl;
    private static String appPkgName;
    private static String appExpansion;
    private static String fcmAccessKey;
    private static String fcmProjectNum;
    private static String pushChannelID;
    private static String thirdChannelActivity;

    public static void sendDebugInfo(String info) {
        // DEBUG is read on each call, so turning it on later takes effect at once.
        if (DEBUG) {
            ULog.d("LTFBAPush", info);
        }
    }

    public static int getPushMode() {
        // Returns 0 until setPushMode is called.
        return pushMode;
    }

    public static void setPushMode(int mode) {
        pushMode = mode;
    }

    public static String getPhoneLang() {
        return phoneLang;
    }

    public static void setPhoneLang(String lang) {
        phoneLang = lang;
    }

    public static String getUserAccount() {
        return userAccount;
    }

    public static void setUserAccount(String account) {
        userAccount = account;
    }

    public static String getLtSystemID() {
        return ltSystemID;
    }

    public static void setLtSystemID(String id) {
        ltSystemID = id;
    }

    public static String getLTPhoneImei() {
        return ltPhoneImei;
    }

    public static void setLTPhoneImei(String imei) {
        ltPhoneImei = imei;
    }

    public static boolean isNewJsonFormat() {
        return newJsonFormat;
    }

    public static void enableNewJsonFormat(boolean enable) {
        // The flag takes the argument's value, so passing false turns the format off again.
        newJsonFormat = enable;
    }

    public static String getAlarmSetUrl() {
        return alarmSetUrl;
    }

    public static void setAlarmSetUrl(String url) {
        alarmSetUrl = url;
    }

    public static String getAppPkgName() {
        return appPkgName;
    }

    public static void setAppPkgName(String name) {
        appPkgName = name;
    }

    public static String getAppExpansion() {
        return appExpansion;
    }

    public static void setAppExpansion(String expansion) {
        appExpansion = expansion;
    }

    public static String getFcmAccessKey() {
        return fcmAccessKey;
    }

    public static void setFcmAccessKey(String key) {
        fcmAccessKey = key;
    }

    public static void setFcmProjectNum(String number) {
        fcmProjectNum = number;
    }

    public static String getPushChannelID() {
        return pushChannelID;
    }

    public static void setPushChannelID(String id) {
        pushChannelID = id;
    }

    public static void setThirdChannelActivity(String activity) {
        thirdChannelActivity = activity;
    }
}
