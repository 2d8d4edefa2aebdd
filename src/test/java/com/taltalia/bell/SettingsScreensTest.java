/*
 * Drives a saved bell's settings screen, ConfigActivity, and the upgrade screen through the phone
 * helper from BellTest. Each action is checked in up to three places: the text on screen, the bell
 * object Doorbells.get returns for the gid, and the DeviceDao row for that gid. Most tests begin
 * with openSettings. The name-edit and delete tests try once, expect the refusal toast, call
 * alertsOff, then try again.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.DeviceUpgradeActivity;
import com.taltalia.bell.activity.MainTabActivity;

import org.junit.Test;

import app.core.AppPreferences;
import app.db.DeviceDao;
import glnk.Doorbells;

/**
 * A saved bell's settings screen and the screens it opens.
 */
public class SettingsScreensTest extends BellTest {

    /**
     * Stores a row named "Front" for gid, then opens ConfigActivity with that row as extra
     * "dev_info". The save has to come first, or queryByGid finds no row to pass. Returns the
     * screen phone.top finds on top.
     */
    private ConfigActivity openSettings(String gid) {
        phone.saveBell(gid, "Front");
        phone.open(new Intent(phone.app, ConfigActivity.class).putExtra("dev_info", DeviceDao.queryByGid(phone.app, gid)));
        return phone.top(ConfigActivity.class);
    }

    /**
     * Sets both the ring and move preferences for gid to true, which is the state the name-edit
     * and delete tests need before those actions go ahead.
     */
    private static void alertsOff(String gid) {
        AppPreferences.getDefault().setRing(gid, true);
        AppPreferences.getDefault().setMove(gid, true);
    }

    @Test
    public void theScreenShowsTheNameAndTheBellsStreamModeAndSwitchesIt() {
        Doorbells.get("100000001").streamMode = 2;
        openSettings("100000001");
        assertEquals("Front", phone.text("tv_dev_name"));
        assertEquals("Standard", phone.text("tv_bit_current"));
        phone.tap("ll_bit_switch");
        // List item 2 is expected to set streamMode 1, while mode 2 reads "Standard", so list
        // positions and mode numbers do not line up.
        phone.item("lv_adddev", 2);
        assertEquals("Pictures", phone.text("tv_bit_current"));
        assertEquals(1, Doorbells.get("100000001").streamMode);
    }

    @Test
    public void theLockNumberSticksAcrossReopening() {
        openSettings("100000001");
        phone.tap("ll_select_lock_num");
        // Position 1 in the list is expected to read as lock number "2".
        phone.item("lv_adddev", 1);
        phone.back();
        // A fresh queryByGid result is passed, so the "2" has to come back from stored data rather
        // than from the screen just closed.
        phone.open(new Intent(phone.app, ConfigActivity.class).putExtra("dev_info", DeviceDao.queryByGid(phone.app, "100000001")));
        assertEquals("2", phone.text("tv_lock_num"));
    }

    @Test
    public void clockSyncShowsItsSuccess() {
        openSettings("100000001");
        phone.tap("bt_syn_time");
        assertEquals("Device time synchronised", phone.toast());
    }

    @Test
    public void editingTheNameNeedsTheAlertsOffAndUpdatesTheRow() {
        openSettings("100000001");
        phone.tap("ll_setting");
        phone.tap("iv_edit");
        assertEquals("Turn off the alerts first", phone.toast());
        alertsOff("100000001");
        phone.tap("iv_edit");
        phone.type("et_dev_name", "Back door");
        phone.tap("iv_save");
        assertEquals("Back door", DeviceDao.queryByGid(phone.app, "100000001").get("_name"));
        // After saving, the settings screen is expected back on top and showing the new name, not
        // only the row.
        phone.top(ConfigActivity.class);
        assertEquals("Back door", phone.text("tv_dev_name"));
    }

    @Test
    public void aDoorPasswordChangeChecksTheConfirmationThenReachesBellAndRow() {
        openSettings("100000001");
        phone.tap("ll_modify_password");
        phone.type("et_input_old_pass", "1234");
        phone.type("et_input_pass", "5678");
        phone.type("et_confirm_pass", "5679");
        phone.tap("iv_save");
        // On a mismatch the bell keeps "1234", so nothing may reach the bell before the
        // confirmation check passes.
        assertEquals("The two new passwords do not match", phone.toast());
        assertEquals("1234", Doorbells.get("100000001").password);
        phone.type("et_confirm_pass", "5678");
        phone.tap("iv_save");
        // The bell's password is polled for up to 3000 ms rather than asserted at once. Then
        // settle lets the screen catch up before its toast and row are read.
        assertTrue(phone.waitFor(() -> "5678".equals(Doorbells.get("100000001").password), 3000));
        phone.settle();
        assertEquals("Password changed", phone.toast());
        assertEquals("5678", DeviceDao.queryByGid(phone.app, "100000001").get("_passwd"));
    }

    @Test
    public void anUpgradeShowsProgressAndStoresTheNewVersion() {
        phone.saveBell("100000001", "Front");
        phone.open(new Intent(phone.app, DeviceUpgradeActivity.class).putExtra("dev_info", DeviceDao.queryByGid(phone.app, "100000001")));
        assertEquals("V100R200B300", phone.text("current_version_contain"));
        assertEquals("V100R200B301", phone.text("new_version_contain"));
        phone.tap("upgrade_button");
        phone.tap("btn_confirm_positive");
        // The new version "V100R200B301" is expected on the bell as "100200301", which is the
        // numbers after V, R and B joined together. The row is expected to hold it twice,
        // comma-separated.
        assertTrue(phone.waitFor(() -> "100200301".equals(Doorbells.get("100000001").firmware), 3000));
        phone.settle();
        assertEquals("Upgrade finished", phone.text("tv_confirm_message"));
        assertEquals("100200301,100200301", DeviceDao.queryByGid(phone.app, "100000001").get("_version"));
    }

    @Test
    public void theDoorDelayIsSavedToTheRow() {
        openSettings("100000001");
        phone.tap("ll_door_delay");
        View bar = phone.view("seekbar_cloud_step");
        // The width is read before sliding because the test expects a slide to 50 to store half
        // the bar's width as "_seekbar_position".
        int x = bar.getWidth() / 2;
        phone.slide("seekbar_cloud_step", 50);
        String shown = phone.text("tv_delay_time");
        phone.tap("iv_save_door_delay");
        assertEquals(shown, DeviceDao.queryByGid(phone.app, "100000001").get("_delay_time") + "s");
        assertEquals(String.valueOf(x), DeviceDao.queryByGid(phone.app, "100000001").get("_seekbar_position"));
        phone.tap("ll_door_delay");
        phone.slide("seekbar_cloud_step", 0);
        phone.tap("iv_save_door_delay");
        assertEquals("0", DeviceDao.queryByGid(phone.app, "100000001").get("_delay_time"));
        // At 0 the stored position is expected to be a tenth of the screen width, not 0; on a
        // 1080-pixel-wide screen that is 108.
        assertEquals(String.valueOf(phone.app.getResources().getDisplayMetrics().widthPixels / 10), DeviceDao.queryByGid(phone.app, "100000001").get("_seekbar_position"));
    }

    @Test
    public void deletingIsRefusedWhileAlertsAreOnAndRemovesTheBellOtherwise() {
        openSettings("100000001");
        phone.tap("bt_del_device");
        assertEquals("Turn off the alerts first", phone.toast());
        assertNotNull(DeviceDao.queryByGid(phone.app, "100000001"));
        alertsOff("100000001");
        phone.tap("bt_del_device");
        // The second tap brings up a confirmation dialog, and the test expects its positive button
        // to remove the row and return to the main tabs.
        phone.dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertNull(DeviceDao.queryByGid(phone.app, "100000001"));
        phone.top(MainTabActivity.class);
    }
}
