/*
 * Drives the add-device screens by tapping views by id, then checks both the screen and the
 * tb_device table. Most tests reach manual entry through openManualEntry and count saved bells
 * through rows(). The LAN tests depend on which bells answer locally: two are listed normally, and
 * none once both are moved to "wan".
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.taltalia.bell.activity.DeviceAddActivity;
import com.taltalia.bell.activity.LanSearchActivity;
import com.taltalia.bell.activity.MainTabActivity;

import org.junit.Test;

import java.util.HashMap;

import app.db.DeviceDao;
import app.db.DeviceDatabase;
import glnk.Doorbells;

/**
 * Adding a doorbell: LAN search, manual entry with its checks and verification, QR scan of the id.
 */
public class AddDeviceTest extends BellTest {

    private void openManualEntry() {
        phone.launch();
        phone.settle(2500);
        phone.tap("btnStart");
        // The add button differs with the table's contents: the empty-list button when no bell is
        // saved, otherwise the header icon. aNameAlreadyUsedIsRefused saves one bell first and so
        // takes the second branch.
        phone.tap(rows() == 0 ? "btn_add_device" : "iv_add_dev");
        phone.tap("bt_online_device");
        phone.tap("btn_add_device_manual");
        phone.top(DeviceAddActivity.class);
    }

    private int rows() {
        DeviceDatabase db = new DeviceDatabase(phone.app);
        // Opens its own database handle and closes both cursor and handle before returning, so
        // each call reads the current count and leaves nothing open.
        android.database.Cursor c = db.rawQuery("select count(*) from tb_device", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    @Test
    public void aBellFoundOnTheLanIsAddedAndShownOnline() {
        phone.launch();
        phone.settle(2500);
        phone.tap("btnStart");
        phone.tap("btn_add_device");
        phone.tap("bt_online_device");
        phone.tap("bt_online_device");
        phone.top(LanSearchActivity.class);
        phone.settle(1000);
        assertEquals(2, ((android.widget.ListView) phone.view("lanListview")).getCount());
        phone.item("lanListview", 1);
        // Picking row 1 fills the id field from that search result; the id is never typed in this
        // test.
        assertEquals("100000002", phone.text("et_GID"));
        phone.type("et_dev_userpwd", "8888");
        phone.tap("btn_confirm");
        phone.top(MainTabActivity.class);
        HashMap<String, Object> row = DeviceDao.queryByGid(phone.app, "100000002");
        assertEquals("Front door", row.get("_name"));
        assertEquals("G0001", row.get("_reserve1"));
        assertEquals("Online", phone.text("tv_dev_status"));
    }

    @Test
    public void noBellOnTheLanShowsTheSearchFailure() {
        Doorbells.setNetwork("100000001", "wan");
        Doorbells.setNetwork("100000002", "wan");
        openManualEntry();
        phone.back();
        phone.tap("bt_online_device");
        phone.settle(1000);
        assertEquals("No device found on the local network", phone.toast());
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingSaved() {
        openManualEntry();
        phone.type("et_dev_name", "");
        phone.type("et_GID", "100000001");
        phone.tap("btn_confirm");
        assertEquals("Please enter the device name", phone.toast());
        // A count of zero shows the refusal happened before any insert.
        assertEquals(0, rows());
    }

    @Test
    public void aNameAlreadyUsedIsRefused() {
        phone.saveBell("100000003", "Front door");
        openManualEntry();
        phone.type("et_GID", "100000001");
        phone.tap("btn_confirm");
        assertEquals("A device with this name already exists", phone.toast());
        // The single row is the bell saved at the start; the clashing entry was refused before
        // insert.
        assertEquals(1, rows());
    }

    @Test
    public void aWrongPasswordShowsThePasswordErrorAndSavesNothing() {
        openManualEntry();
        phone.type("et_GID", "100000001");
        phone.type("et_dev_userpwd", "9999");
        phone.tap("btn_confirm");
        assertEquals("Wrong device password", phone.toast());
        // A null lookup shows that the failed password check left no row for this id.
        assertNull(DeviceDao.queryByGid(phone.app, "100000001"));
    }

    @Test
    public void aQrCodeInFrontOfTheCameraFillsTheId() {
        openManualEntry();
        View field = phone.view("et_GID");
        // Touches 4 px inside the right padding edge at half height; for a field 300 px wide with
        // 40 px right padding that is x = 256. A QR code shown to the scanner then returns its
        // text to the id field.
        phone.touch("et_GID", field.getWidth() - field.getPaddingRight() - 4, field.getHeight() / 2f);
        phone.showQrCode("100000003");
        phone.top(DeviceAddActivity.class);
        assertEquals("100000003", phone.text("et_GID"));
    }
}
