/*
 * Feeds alarm messages into the app through the MQTT publish path and the FCM path, then checks
 * the call screen, the tb_call_log rows and notifications. A message is five pipe-separated
 * fields: a prefix, the bell id, a field left at 0, a code and a time. Only codes 14, 13 and 26
 * are used. Each test first saves bell 100000001 as "Front" and opens the main tabs through
 * openApp.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.widget.ListView;

import com.godrej.seethru.R;
import com.taltalia.bell.activity.CallinActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.entity.AlarmMessageInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppPreferences;
import app.db.DeviceDatabase;

/**
 * A doorbell's alarm from the MQTT channel or the FCM token channel: the call screen, the call
 * log, the notification when the app is in the background.
 */
public class AlarmTest extends BellTest {
    /**
     * Sent as the fifth field of each message and expected back unchanged as the call log's date
     * text.
     */
    private static final String TIME = "2026-12-16 10:15:00";

    private void openApp() {
        phone.saveBell("100000001", "Front");
        phone.launch();
        phone.settle(2500);
        phone.tap("btnStart");
        phone.top(MainTabActivity.class);
    }

    private ArrayList<HashMap<String, Object>> callLog() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        DeviceDatabase db = new DeviceDatabase(phone.app);
        // Reads every call-log row through a fresh database handle, closed before returning, so
        // each call sees rows written since the last one.
        db.queryList(rows, "select * from tb_call_log", null);
        db.close();
        return rows;
    }

    @Test
    public void anMqttRingOpensTheCallScreenOnceRefusingClosesItAndTheActivityTabListsIt() {
        AppPreferences.getDefault().setVibration(true);
        openApp();
        // Publishing again on each poll covers a subscription that is not yet in place when
        // polling starts; the 10000 ms bound ends the loop if the screen never opens.
        assertTrue(phone.waitFor(() -> {
            phone.publishAlarm("x|100000001|0|14|" + TIME);
            return phone.top() instanceof CallinActivity;
        }, 10000));
        assertEquals("Front(1)", phone.text("tv_dev_incall"));
        assertTrue(shadowOf((Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        phone.tap("iv_btn_refuse");
        phone.top(MainTabActivity.class);
        // The same ring delivered again over FCM after refusing neither reopens the call screen
        // nor adds a second row.
        phone.deliverFcm("x|100000001|0|14|" + TIME);
        phone.top(MainTabActivity.class);
        assertEquals(1, callLog().size());
        phone.tap("iv_callLog");
        ListView list = (ListView) phone.view("calllist");
        assertEquals(1, list.getCount());
        assertEquals("Front", phone.text("tv_call_name"));
        assertEquals(TIME, phone.text("tv_call_date"));
        assertEquals("Missed", phone.text("tv_call_state"));
    }

    @Test
    public void acceptingATokenChannelRingOpensTheLiveViewAndMarksTheCallAnswered() {
        openApp();
        phone.deliverFcm("x|100000001|0|14|" + TIME);
        phone.top(CallinActivity.class);
        phone.tap("iv_btn_accept");
        phone.top(PreviewActivity.class);
        // _is_refuse is written some time after the live view opens, so the check polls for up to
        // 3000 ms instead of reading once.
        assertTrue(phone.waitFor(() -> Integer.valueOf(0).equals(callLog().get(0).get("_is_refuse")), 3000));
    }

    @Test
    public void messagesWithFewerThanFiveFieldsAndUnknownBellsAreDropped() {
        openApp();
        // Both are dropped: this one has only four fields, and the next names a bell that was
        // never saved. The code-13 publish after them also has four fields.
        phone.deliverFcm("x|100000001|0|14");
        phone.deliverFcm("x|100000009|0|14|" + TIME);
        phone.publishAlarm("x|100000001|0|13");
        // Only this five-field message can add a row, so exactly one row proves the three before
        // it were ignored.
        assertTrue(phone.waitFor(() -> {
            phone.publishAlarm("x|100000001|0|13|" + TIME);
            return !callLog().isEmpty();
        }, 10000));
        assertEquals(1, callLog().size());
        // A code-13 message is logged with _is_call_in 0 and, as the last line checks, opens no
        // call screen.
        assertEquals(0, callLog().get(0).get("_is_call_in"));
        phone.top(MainTabActivity.class);
    }

    @Test
    public void inTheBackgroundAlarmsShowNotificationsWhoseTapOpensTheLiveView() {
        openApp();
        // With the app in the background, an alarm arrives as a notification instead of the call
        // screen.
        phone.home();
        phone.deliverFcm("x|100000001|0|14|" + TIME);
        assertNotNull(phone.notification());
        assertEquals(R.drawable.ic_notification, phone.notification().icon);
        phone.tapNotification();
        // The code-14 notification opens the live view with an AlarmMessageInfo extra; the code-13
        // one below passes only a gid string.
        assertEquals("100000001", phone.top(PreviewActivity.class).getIntent()
                .<AlarmMessageInfo>getParcelableExtra("intent_alarm_message_info").getGid());
        phone.home();
        phone.deliverFcm("x|100000001|0|13|2026-12-16 10:20:00");
        phone.tapNotification();
        assertEquals("100000001", phone.top(PreviewActivity.class).getIntent().getStringExtra("gid"));
    }

    @Test
    public void theCallScreenClosesWhenAnsweredElsewhereOrAfterThirtySeconds() {
        openApp();
        phone.deliverFcm("x|100000001|0|14|" + TIME);
        phone.top(CallinActivity.class);
        phone.deliverFcm("x|100000001|0|26|" + TIME);
        assertEquals("The call was answered on another phone", phone.toast());
        phone.top(MainTabActivity.class);
        phone.deliverFcm("x|100000001|0|14|2026-12-16 10:20:00");
        phone.top(CallinActivity.class);
        // 31000 ms runs one second past the call screen's thirty-second limit.
        phone.settle(31000);
        assertFalse(phone.top() instanceof CallinActivity);
    }
}
