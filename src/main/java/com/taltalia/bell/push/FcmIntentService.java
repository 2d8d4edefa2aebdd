/*
 * Receives FCM data messages, parses the pipe-separated message_content field into an AlarmMessage
 * and forwards it to PushManager with source code 1. On a new token it marks a push renewal as
 * pending and asks PushManager to reset its push state.
 */
package com.taltalia.bell.push;

import android.content.Context;
import android.text.TextUtils;

import com.sydefen.service.AlarmMessage;
import com.jaldezo.ltfbapush.main.fcm.LTFBMessageService;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;

import java.util.Map;

import app.core.AppPreferences;

public class FcmIntentService extends LTFBMessageService {

    @Override
    protected void onLTFcmMessageReceived(Context context, Map<String, String> data) {
        LogUtil.i("onReceived: " +  data.toString());
        String msg = data.get("message_content");
        if (TextUtils.isEmpty(msg)) return;
        // Fields are split on '|'. Index 0 is ignored and indices 1 to 4 hold gid, channel id,
        // type code and alarm time, so shorter messages are dropped.
        String[] fields = msg.split("\\|");
        if (fields.length < 5) return;
        AlarmMessage msgAlarm = null;
        try {
            msgAlarm = new AlarmMessage();
            msgAlarm.setGid(fields[1]);
            msgAlarm.setChannelId(fields[2]);
            msgAlarm.setTypeCode(fields[3]);
            msgAlarm.setAlarmTime(fields[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PushManager.getInstance().onCallReceived(context, 1, msgAlarm);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtil.i("onNewToken: " + token);
        AppPreferences.getDefault().setPushRenewalPending(true);
        PushManager.getInstance().resetPushState(QvBaseApp.getInstance());
    }
}
