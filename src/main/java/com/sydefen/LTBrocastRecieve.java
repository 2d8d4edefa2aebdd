/*
 * Broadcast receiver holding a log tag and an action string; its onReceive handler takes no action
 * for any intent delivered to it.
 */
package com.sydefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LTBrocastRecieve extends BroadcastReceiver {

    private  static final String TAG = "LTBrocastRecieve";

    private  static final String ACTION = "Android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
