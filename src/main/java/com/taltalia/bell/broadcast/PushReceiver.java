/*
 * Turns an incoming push broadcast into an AlarmMessage and hands it to the PushManager singleton
 * with source code 0.
 */
package com.taltalia.bell.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydefen.service.AlarmMessage;
import com.taltalia.bell.push.PushManager;
import com.taltalia.qvlib.util.LogUtil;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        LogUtil.d("onReceive");
        AlarmMessage msg = null;
        try {
            // If parsing throws, the error is logged and msg stays null, yet it is still forwarded
            // below.
            msg = AlarmMessage.getAlarmMessage(intent);
        } catch (Exception e) {
            LogUtil.e("error: " + e.getMessage());
        }
        PushManager.getInstance().onCallReceived(context, 0, msg);
    }
}
