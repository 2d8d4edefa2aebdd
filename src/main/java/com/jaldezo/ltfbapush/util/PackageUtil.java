/*
 * Reads one key from the application's manifest meta-data.
 */
package com.jaldezo.ltfbapush.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    /**
     * The application's manifest meta-data value as text, or def when it is absent.
     */
    public static String getMetaDataFromApplication(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and that falls through to def just
            // like a missing key.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // String.valueOf renders non-text values, e.g. an integer 5 becomes "5".
            return value == null ? def : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return def;
        }
    }
}
