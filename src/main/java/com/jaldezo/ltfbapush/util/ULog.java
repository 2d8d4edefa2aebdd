/*
 * Passes debug lines straight to Android's Log.d under the caller's tag.
 */
package com.jaldezo.ltfbapush.util;

import android.util.Log;

public class ULog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
