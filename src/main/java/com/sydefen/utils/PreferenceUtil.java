/*
 * Static helpers that read and write one private SharedPreferences file, push_share_file, holding
 * strings, booleans and string sets. Every write goes through an Editor and commit(), which saves
 * before returning and reports whether it succeeded. The public key constants name entries in that
 * file, and clearData empties all of them at once.
 */
package com.sydefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;

/**
 * SharedPreferences工具类
 *
 */
public class PreferenceUtil {

    /**
     * 初始化SharedPreferences名称
     */
    public static final String PREFERENCE_NAME = "push_share_file";


    public static final String PHONE_IMEI = "phone_imei";
    public static final String APP_NAME = "app_name";

    public static final String PREF_STARTED = "is_started";

    public static final String URL_LIST = "url_list";

    private static final String TAG = "PreferencesUtils";

    /**
     * Only static members, so no instances are made.
     */
    private PreferenceUtil() {}

    /**
     * 存储键值对
     * @param context 上下文
     * @param key 键
     * @param data 值
     * @return true or false
     */
    public static boolean putString(Context context, String key,
                                        String data) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, data);
        // commit() blocks the calling thread until the write finishes and returns false if it
        // fails.
        return edit.commit();

    }

    /**
     * 存储键值对
     * @param context 上下文
     * @param key 键
     * @param data 值
     * @return true or false
     */
    public static boolean putBoolean(Context context, String key,
                                     boolean data) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, data);
        return edit.commit();

    }

    /**
     * 取出键对应的值
     * @param context 上下文
     * @param key 键
     * @param defValue 默认值
     * @return value
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // If no preferences object is obtained, this returns false rather than defValue.
        if (null != sp) {
            return sp.getBoolean(key, defValue);
        }
        Log.e(TAG, "putSetList failed ");
        return false;
    }

    /**
     * 取出键对应的值
     * @param context 上下文
     * @param key 键
     * @param defValue 默认值
     * @return value
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // Returns defValue when the key is absent.
        return sp.getString(key, defValue);
    }

    /**
     * The set passed as defValue is what gets stored under key, replacing any earlier set.
     */
    public static boolean putSetList(Context context, String key,  Set<String> defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (null != sp) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putStringSet(key, defValue);
            return edit.commit();
        }
        Log.e(TAG, "putSetList failed ");
        return false;
    }


    public static Set<String> getSetList(Context context, String key, Set<String> defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (null != sp) {
            // defValue is returned when the key is absent.
            return sp.getStringSet(key, defValue);
        }
        Log.e(TAG, "getSetList failed ");
        return defValue;
    }

    /**
     * 清除保存的数据
     * @param context
     * @return
     */
    public static boolean clearData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (null == sp) {
            Log.e(TAG, "clearData failed ");
            return false;
        } else {
            SharedPreferences.Editor edit = sp.edit();
            // Removes every key in the file, including those named by the constants above.
            edit.clear();
            return edit.commit();
        }
    }

}
