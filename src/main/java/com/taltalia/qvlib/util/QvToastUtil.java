/*
 * Shows short or long toasts through the application instance, so no activity is needed once
 * QvBaseApp.onCreate has run.
 */
package com.taltalia.qvlib.util;

import android.widget.Toast;

import com.taltalia.qvlib.base.QvBaseApp;

public class QvToastUtil {

    public static void showS(String msg) {
        Toast.makeText(QvBaseApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showL(String msg) {
        Toast.makeText(QvBaseApp.getInstance(), msg, Toast.LENGTH_LONG).show();
    }
}
