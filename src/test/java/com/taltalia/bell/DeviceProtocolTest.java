/*
 * Calls DeviceManager and DeviceSession against the bells held by Doorbells, then checks both the
 * callback results and the state left on those bells. Every callback appends to the shared results
 * list, which await and waitFor poll; tests clear it between phases. DeviceResultCallback answers
 * are stored as received, and DeviceCallback ones as two-element arrays. One test swaps the Rx
 * computation scheduler, which is reset after every test.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.godrej.seethru.R;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.protocol.DeviceCallback;
import app.protocol.DeviceManager;
import app.protocol.DeviceResultCallback;
import app.protocol.DeviceSession;
import app.protocol.VersionInfo;
import glnk.Doorbells;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import task.SaveTask;

/**
 * The device list's online state and the device protocol (DeviceManager, DeviceSession) against
 * the doorbell stand-in.
 */
public class DeviceProtocolTest extends BellTest {
    /**
     * Callbacks add entries in the order they fire, so index 0 is always the first answer.
     */
    private final List<Object> results = new ArrayList<>();

    @After
    public void schedulers() {
        // Undoes the scheduler handler installed by the timeout test, so later tests get the
        // normal computation scheduler back.
        RxJavaPlugins.reset();
    }

    private static HashMap<String, Object> bell(String gid, String password) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("_gid", gid);
        map.put("_username", "admin");
        map.put("_passwd", password);
        return map;
    }

    private DeviceResultCallback result() {
        return new DeviceResultCallback() {
            @Override
            public void onError(int error) {
                results.add(error);
            }

            @Override
            public void onSuccess(Object data) {
                results.add(data);
            }
        };
    }

    private Object await() {
        // Fails with "no answer" if nothing arrives within 5000 ms. Otherwise it returns only the
        // first entry, so a later phase must clear the list first.
        assertTrue("no answer", phone.waitFor(() -> !results.isEmpty(), 5000));
        return results.get(0);
    }

    private String status(int row) {
        ListView list = (ListView) phone.view("lanListview");
        // Asks the adapter for a fresh view of the row, so the status reflects the adapter's
        // current data whether or not that row is on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_dev_status)).getText().toString();
    }

    @Test
    public void theDeviceListShowsEachBellOnlineOrOffline() {
        phone.saveBell("100000005", "Garage");
        phone.saveBell("100000001", "Front");
        phone.launch();
        phone.settle(2500);
        phone.tap("btnStart");
        // Front is row 0 although Garage was saved first; the two status checks below rely on that
        // order.
        assertEquals("Front", phone.text("tv_dev_name"));
        assertEquals("Online", status(0));
        assertEquals("Offline", status(1));
        assertEquals("Devices(2)", phone.text("tv_app_title_text"));

        Doorbells.setNetwork("100000001", "off");
        phone.settle();
        assertEquals("Offline", status(0));
    }

    @Test
    public void aPasswordChangeReachesTheBell() {
        DeviceManager.getInstance(phone.app).sendPassword(bell("100000002", "8888"), "8888", "4321", result());
        // The success data is a ShortHeader, and the Doorbells check below confirms the bell
        // itself now holds 4321.
        assertTrue(await() instanceof app.protocol.ShortHeader);
        assertEquals("4321", Doorbells.get("100000002").password);
    }

    @Test
    public void aWrongDevicePasswordIsError10004AndAnUnknownBellFails() {
        DeviceManager.getInstance(phone.app).syncTime(bell("100000002", "0000"), result());
        // Error codes arrive unchanged: -10004 for the bad password, 2 for an id Doorbells does
        // not know.
        assertEquals(-10004, await());
        results.clear();
        DeviceManager.getInstance(phone.app).syncTime(bell("999999999", "1234"), result());
        assertEquals(2, await());
    }

    @Test
    public void timeSyncSetsTheBellsClock() {
        DeviceManager.getInstance(phone.app).syncTime(bell("100000001", "1234"), result());
        assertTrue(await() instanceof app.protocol.ShortBytesRecord);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Doorbells.get("100000001").clockEpochSeconds) < 60);
    }

    @Test
    public void versionsComeFromTheBellAndFinishEndsEitherWay() {
        // A SaveTask built without a context only forwards calls. super.onSuccess calls onFinish,
        // which dispatches to this override, so "finish" lands right after the data.
        DeviceManager.getInstance(phone.app).fetchInfo(bell("100000001", "1234"), new SaveTask() {
            @Override
            public void onSuccess(Object data) {
                results.add(data);
                super.onSuccess(data);
            }

            @Override
            public void onFinish() {
                results.add("finish");
            }
        });
        VersionInfo info = (VersionInfo) await();
        assertEquals("100200300", info.appCom);
        assertEquals("100200301", info.hdVersion);
        assertEquals("finish", results.get(1));
    }

    @Test
    public void anUpgradeReportsRisingProgressAndTheNewVersion() {
        List<Integer> codes = new ArrayList<>();
        List<Integer> progress = new ArrayList<>();
        DeviceManager.getInstance(phone.app).upgrade(bell("100000001", "1234"), new DeviceCallback() {
            @Override
            public void onError(int error) {
                codes.add(error);
            }

            @Override
            public void onSuccess(int what, Object data) {
                codes.add(what);
                // Only messages with what 13 carry a progress value, sent as text and parsed back
                // to an Integer.
                if (what == 13) {
                    progress.add(Integer.valueOf(String.valueOf(data)));
                }
            }
        });
        assertTrue(phone.waitFor(() -> codes.contains(17), 5000));
        assertEquals(Integer.valueOf(10), codes.get(0));
        // By the time 17 has arrived, progress holds exactly these four values in rising order,
        // and the first code reported was 10.
        assertEquals(List.of(0, 25, 50, 75), progress);
        assertEquals("100200301", Doorbells.get("100000001").firmware);
    }

    @Test
    public void aSessionRunsItsTasksInOrderAfterLookingUpTheCustomerCode() throws Exception {
        HashMap<String, Object> params = bell("100000001", "1234");
        DeviceSession session = new DeviceSession();
        // The session writes into params: after connecting, _reserve1 holds the G0001 value
        // checked below.
        session.setDevice(params, false, callback("root"));
        session.enqueueManu(new byte[]{1, 4, 3, 0}, false, callback("mode"));
        session.enqueue(0x01D5, new byte[4], false, callback("version"));
        // Tasks are queued before startConnect and answered in enqueue order. results[0] therefore
        // belongs to the enqueueManu task, whose data echoes its bytes, and results[1] to 0x01D5,
        // answered as 0x01D6.
        session.startConnect();
        assertTrue(phone.waitFor(() -> results.size() == 2, 5000));
        assertEquals("G0001", params.get("_reserve1"));
        assertArrayEquals(new byte[]{1, 4, 3, 0}, (byte[]) ((Object[]) results.get(0))[1]);
        assertEquals(0x01D6, ((Object[]) results.get(1))[0]);
    }

    @Test
    public void aBellOfAnotherCustomerIsRefusedWith10003() {
        HashMap<String, Object> params = bell("100000004", "1234");
        DeviceSession session = new DeviceSession();
        session.setDevice(params, false, callback("root"));
        session.enqueueManu(new byte[]{1, 4, 3, 0}, false, callback("mode"));
        session.startConnect();
        assertTrue(phone.waitFor(() -> !results.isEmpty(), 5000));
        // This bell yields G0002 and the queued task is refused with -10003; streamMode staying 0
        // shows the task never reached the bell.
        assertEquals("G0002", params.get("_reserve1"));
        assertEquals(-10003, ((Object[]) results.get(0))[0]);
        assertEquals(0, Doorbells.get("100000004").streamMode);

        results.clear();
        session = new DeviceSession();
        session.setDevice(params, false, callback("root"));
        session.enqueueManu(new byte[]{1, 4, 3, 0}, false, callback("mode"));
        session.startConnect();
        phone.settle();
        assertEquals(-10003, ((Object[]) results.get(0))[0]);
    }

    @Test
    public void aSilentBellTimesOutAfterEachTryAndFailsWithError0() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        HashMap<String, Object> params = bell("100000005", "1234");
        params.put("_reserve1", "G0001");
        DeviceSession session = new DeviceSession();
        // With two tries of ten virtual seconds each, nothing is reported after the first 10 s,
        // and error 0 arrives after 20 s.
        session.setMaxRetries(2);
        session.setDevice(params, false, callback("root"));
        session.enqueueManu(new byte[]{1, 4, 3, 0}, false, callback("mode"));
        session.startConnect();
        phone.settle();
        // The TestScheduler moves only when advanced, so these calls, not real time, trigger each
        // timeout; settle then lets the main thread handle what each advance released.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        phone.settle();
        assertTrue(results.isEmpty());
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        phone.settle();
        assertEquals(0, ((Object[]) results.get(0))[0]);
    }

    private DeviceCallback callback(String name) {
        return new DeviceCallback() {
            @Override
            public void onError(int error) {
                // Errors are stored as {error, name} and successes as {what, data}, so index 0 is
                // a numeric code either way.
                results.add(new Object[]{error, name});
            }

            @Override
            public void onSuccess(int what, Object data) {
                results.add(new Object[]{what, data});
            }
        };
    }
}
