/*
 * Wraps one private preferences file with a setter for each of two keys and a getter for the
 * token.
 */
package com.jaldezo.ltfbapush.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The token push SDK's stored settings: the JSON format switch and the FCM token.
 */
public class SharePrefsUtils {
    /**
     * Every accessor opens the same private file by name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ltfba_push", Context.MODE_PRIVATE);
    }

    public static void setJsonParseType(Context context, boolean newFormat) {
        // apply updates memory at once and writes to disk in the background.
        prefs(context).edit().putBoolean("json_parse_type", newFormat).apply();
    }

    public static void setFcmToken(Context context, String token) {
        prefs(context).edit().putString("fcm_token", token).apply();
    }

    public static String getFcmToken(Context context) {
        // Null until setFcmToken has stored a value.
        return prefs(context).getString("fcm_token", null);
    }
}
