/*
 * Robolectric tests that drive the app through the inherited `phone` helper and then check what
 * the `PushServer` recorded. `tokenPhones` is keyed by the device's unique id and holds `tokens`
 * and `bells` objects, while `legacy` is keyed by the phone's push topic and then by bell gid. One
 * server on port 8089 is shared by every test in the class: it is started before the first test
 * and stopped after the last. The server-down test stops it and builds a new one in `finally`, so
 * later tests and `stopServer` still find a running instance.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.godrej.seethru.R;
import com.google.gson.JsonObject;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.taltalia.bell.activity.AboutActivity;
import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.DebugActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.qvlib.helper.QvAppReportHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.AppPreferences;
import app.core.DeviceIdHelper;
import app.db.DeviceDao;
import pushserver.PushServer;

/**
 * Both push channels against the server stand-in on 127.0.0.1:8089 and the broker on
 * 127.0.0.1:1883: the phone's and bells' registrations, the alert switches, the debug screen.
 */
public class PushTest extends BellTest {
    /**
     * Static so every test sees the same recorded state; it is reassigned when the server-down
     * test restarts it.
     */
    private static PushServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new PushServer(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Returns null until the phone has registered, which lets `waitFor` poll this call until the
     * bell appears.
     */
    private JsonObject tokenBell(String gid) {
        JsonObject phoneEntry = server.tokenPhones.get(DeviceIdHelper.getUniqueId(phone.app));
        return phoneEntry == null ? null : phoneEntry.getAsJsonObject("bells").getAsJsonObject(gid);
    }

    /**
     * The legacy record is nested as topic, then gid; it yields null while the topic is absent, so
     * callers can poll it as well.
     */
    private JsonObject legacyBell(String gid) {
        return server.legacy.containsKey(phone.pushTopic()) ? server.legacy.get(phone.pushTopic()).get(gid) : null;
    }

    /**
     * Gives the resource id the switch's drawable was created from, so tests can compare it with
     * `R.drawable` constants.
     */
    private int switchImage(String idName) {
        return shadowOf(((ImageView) phone.view(idName)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theStartRegistersThePhoneOnBothServersTheNewTokenItsBellsAndSubscribesItsTopic() {
        phone.saveBell("100000001", "Front");
        phone.launch();
        // Both records must exist, legacy by topic and token by bell, before the token details
        // below are read.
        assertTrue(phone.waitFor(() -> server.legacy.containsKey(phone.pushTopic()) && tokenBell("100000001") != null, 5000));
        JsonObject fcm = server.tokenPhones.get(DeviceIdHelper.getUniqueId(phone.app)).getAsJsonObject("tokens").getAsJsonObject("fcm");
        // The token saved in the app's preferences must equal the `app_token` the server received
        // under `fcm`.
        assertEquals(phone.app.getSharedPreferences("firebase_stand_in", 0).getString("token", null), fcm.get("app_token").getAsString());
        assertFalse(AppPreferences.getDefault().isPushRenewalPending());
        // The alarm is republished on every poll rather than once, so a message sent before the
        // subscription takes hold does not fail the test.
        assertTrue(phone.waitFor(() -> {
            phone.publishAlarm("hello");
            return phone.pushed("hello");
        }, 8000));
    }

    @Test
    public void anAddedBellIsRegisteredForThisPhoneOnBothServers() {
        phone.launch();
        phone.settle(2500);
        phone.tap("btnStart");
        phone.tap("btn_add_device");
        phone.tap("bt_online_device");
        phone.tap("bt_online_device");
        phone.settle(1000);
        phone.item("lanListview", 1);
        phone.type("et_dev_userpwd", "8888");
        phone.tap("btn_confirm");
        phone.top(MainTabActivity.class);
        assertTrue(phone.waitFor(() -> "Alerts turned on".equals(phone.toast()), 5000));
        // Both servers must hold the same alarm type for the new bell, though under different
        // keys: `alarmtype` and `alarm_type`.
        assertEquals("3", legacyBell("100000002").get("alarmtype").getAsString());
        assertEquals("3", tokenBell("100000002").get("alarm_type").getAsString());
    }

    private void openSettings() {
        phone.saveBell("100000001", "Front");
        phone.open(new Intent(phone.app, ConfigActivity.class).putExtra("dev_info", DeviceDao.queryByGid(phone.app, "100000001")));
        phone.top(ConfigActivity.class);
        assertTrue(phone.waitFor(() -> tokenBell("100000001") != null, 5000));
    }

    @Test
    public void turningTheRingAlertOffLeavesMotionOnlyOnBothServers() {
        openSettings();
        // Toggling the ring alert updates both servers; the legacy record also gets `flag` set to
        // 1.
        phone.tap("iv_ring_alert");
        assertTrue(phone.waitFor(() -> "Ring alerts turned off".equals(phone.toast()), 5000));
        assertEquals("2", legacyBell("100000001").get("alarmtype").getAsString());
        assertEquals("1", legacyBell("100000001").get("flag").getAsString());
        assertEquals("2", tokenBell("100000001").get("alarm_type").getAsString());
        assertEquals(R.drawable.btn_switch_off, switchImage("iv_ring_alert"));
        assertTrue(AppPreferences.getDefault().isRing("100000001"));
    }

    @Test
    public void withTheServerDownTheSwitchStaysAndTheFailureShows() throws IOException {
        openSettings();
        // Stopped inside the test, so the switch request fails; the screen must then keep the on
        // image and the ring setting must stay unchanged.
        server.stop();
        try {
            phone.tap("iv_ring_alert");
            assertTrue(phone.waitFor(() -> "Could not turn ring alerts off".equals(phone.toast()), 5000));
            assertEquals(R.drawable.btn_switch_on, switchImage("iv_ring_alert"));
            assertFalse(AppPreferences.getDefault().isRing("100000001"));
        } finally {
            // A new server on the same port lets the following tests and `stopServer` work even if
            // an assertion above failed.
            server = new PushServer(8089);
        }
    }

    @Test
    public void withoutAnFcmTokenASubscribeFailsOnceAtItsTimeout() throws InterruptedException {
        LTFBAPushService fcm = LTFBAPushService.getSingleton();
        fcm.setAlarmUrl(phone.app.getString(R.string.push_alarm_url));
        // A 300 ms timeout makes the failure arrive within the test; `finally` restores 10000 so
        // other tests are unaffected.
        fcm.setSubscribeTimeoutMS(300);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        try {
            // An empty device list is sent, and the call must report failure code `-100` exactly
            // once.
            fcm.modifyDevicesPushService(phone.app, new ArrayList<>(), new LTFBACallback() {
                @Override
                public void onLTFBACallbackSuccess(String result) {
                    results.add("success");
                }

                @Override
                public void onLTFBACallbackFailed(String code, String message) {
                    results.add(code);
                }
            });
            Thread.sleep(1000);
            // This wait is expected to time out, and its result is ignored; it only gives a
            // second, duplicate callback up to 3000 ms more to show up before the list is
            // compared.
            phone.waitFor(() -> results.size() > 1, 3000);
        } finally {
            fcm.setSubscribeTimeoutMS(10000);
        }
        assertEquals(Collections.singletonList("-100"), results);
    }

    @Test
    public void theDebugScreenShowsTheTokenKeepsTheDebugModeAndSharesTheLog() throws IOException {
        phone.launch();
        phone.settle(2500);
        phone.open(new Intent(phone.app, AboutActivity.class));
        // This exact tap sequence on the About screen must bring `DebugActivity` to the top.
        for (String tap : new String[]{"iv_icon", "iv_icon", "tv_version", "tv_version", "tv_app_name"}) {
            phone.tap(tap);
        }
        phone.top(DebugActivity.class);
        assertEquals("available", phone.text("tv_token"));
        phone.tap("cb_debug_mode");
        assertEquals("Restart the application to take effect", phone.toast());
        assertTrue(AppPreferences.getDefault().isDebugMode());
        phone.tap("bt_send_log");
        // `handedOn` collects intents the app passes outward; the first of them must be the share
        // of the log.
        assertTrue(phone.waitFor(() -> !phone.handedOn.isEmpty(), 3000));
        Intent share = phone.handedOn.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri log = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.godrej.seethru.file_provider", log.getAuthority());
        // The file is found by joining the report helper's output path with the shared URI's last
        // path segment, and it must contain `Phone:`.
        File report = new File(QvAppReportHelper.getInstance().getOutPath(), log.getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(report.toPath())).contains("Phone:"));
    }
}
