/*
 * Walks a bell's Wi-Fi setup through the phone helper. phone.wifi is given network names, and a
 * bell's access point is named "UID" plus its gid. The tests then step through the setup screens
 * and check the bell object from Doorbells.get and the DeviceDao row. The failure cases cover no
 * bell access point, no answer, leaving mid-search and being on the wrong network. The last test
 * changes a saved bell's Wi-Fi from its settings.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.taltalia.bell.activity.AddListActivity;
import com.taltalia.bell.activity.AfterWifiConfigDeviceAddActivity;
import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.DevConfigActivity;
import com.taltalia.bell.activity.DeviceConfWifiActivity;
import com.taltalia.bell.activity.HandleConnectWifiActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.NoFindDeviceActivity;
import com.taltalia.bell.activity.WifiInfoActivity;

import org.junit.Test;

import app.db.DeviceDao;
import glnk.Doorbell;
import glnk.Doorbells;

/**
 * Wi-Fi setup of a new bell through its own access point, and the Wi-Fi change of a saved one.
 */
public class WifiSetupTest extends BellTest {

    @Test
    public void aNewBellGetsTheHomeWifiAndIsSaved() {
        phone.open(new Intent(phone.app, AddListActivity.class));
        phone.tap("bt_new_device");
        phone.tap("btnContinue");
        phone.wifi("HomeNet", "HomeNet", "UID100000003");
        phone.top(HandleConnectWifiActivity.class);
        // The first name switches to the bell's network, "UID100000003", before btnNext is tapped.
        phone.wifi("UID100000003", "HomeNet", "UID100000003");
        phone.tap("btnNext");
        phone.top(WifiInfoActivity.class);
        // Item 0 is expected to pick HomeNet, which is then the network the bell receives.
        phone.item("lv", 0);
        phone.type("et_wifi_password", "secret99");
        phone.tap("btn_next");
        phone.top(AfterWifiConfigDeviceAddActivity.class);
        Doorbell bell = Doorbells.get("100000003");
        assertEquals("HomeNet", bell.wifiSsid);
        assertEquals("secret99", bell.wifiPassword);
        // The GID field is expected to hold the access point name without its "UID" prefix:
        // UID100000003 gives 100000003.
        assertEquals("100000003", phone.text("et_GID"));
        phone.tap("btn_confirm");
        phone.top(MainTabActivity.class);
        assertEquals("G0001", DeviceDao.queryByGid(phone.app, "100000003").get("_reserve1"));
        assertEquals("Front door", phone.text("tv_dev_name"));
    }

    @Test
    public void withoutABellAccessPointTheDeviceNotFoundScreenAppears() {
        phone.wifi("HomeNet", "HomeNet", "Neighbour");
        phone.open(new Intent(phone.app, DevConfigActivity.class));
        // Only HomeNet and Neighbour are given, so no name starts with "UID", and after 3500 ms
        // the not-found screen is expected.
        phone.settle(3500);
        phone.top(NoFindDeviceActivity.class);
    }

    @Test
    public void closingTheSearchAfterAPauseLeavesNoSearchBehind() {
        phone.wifi("HomeNet", "HomeNet", "Neighbour");
        phone.open(new Intent(phone.app, DevConfigActivity.class));
        phone.home();
        phone.returnToApp();
        // Back is pressed before the 3500 ms run out. Afterwards nothing may have opened,
        // including the not-found screen.
        phone.back();
        phone.settle(3500);
        assertNull(phone.top());
    }

    /**
     * Puts the phone on the bell's "UID" network and opens the Wi-Fi form with extras naming
     * DevConfigActivity as the previous screen and HomeNet as the target. It then types the
     * password; callers tap btn_next themselves.
     */
    private void openBellWifi(String gid) {
        phone.wifi("UID" + gid, "HomeNet", "UID" + gid);
        phone.open(new Intent(phone.app, DeviceConfWifiActivity.class)
                .putExtra("GID", gid).putExtra("before", "DevConfigActivity").putExtra("SSID", "HomeNet"));
        phone.type("et_wifi_password", "secret99");
    }

    @Test
    public void whenNoBellAnswersOnItsAccessPointTheSetupFails() {
        openBellWifi("100000009");
        phone.tap("btn_next");
        // The toast is polled for up to 15000 ms before its text is checked.
        assertTrue(phone.waitFor(() -> phone.toast() != null, 15000));
        assertEquals("Wi-Fi setup failed", phone.toast());
    }

    @Test
    public void leavingDuringTheSearchEndsIt() {
        openBellWifi("100000003");
        phone.view("btn_next").performClick();
        // The search is started and its screen is finished at once. Over the next 12000 ms the
        // test expects no toast, and the bell's wifiSsid stays empty.
        phone.top().finish();
        phone.settle(12000);
        assertNull(phone.toast());
        assertEquals("", Doorbells.get("100000003").wifiSsid);
    }

    @Test
    public void onAnotherNetworkTheSwitchWifiDialogAsksForTheBellsNetwork() {
        phone.wifi("HomeNet", "HomeNet", "UID100000003");
        phone.open(new Intent(phone.app, DeviceConfWifiActivity.class)
                .putExtra("GID", "100000003").putExtra("before", "DevConfigActivity").putExtra("SSID", "HomeNet"));
        phone.tap("btn_next");
        // The dialog's message is expected to end with the bell's network name, and the bell is
        // given no Wi-Fi.
        TextView message = phone.dialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith("UID100000003"));
        assertEquals("", Doorbells.get("100000003").wifiSsid);
    }

    @Test
    public void aSavedBellGetsNewWifiFromItsSettings() {
        phone.saveBell("100000001", "Front");
        phone.wifi("HomeNet", "HomeNet", "Office");
        phone.open(new Intent(phone.app, ConfigActivity.class)
                .putExtra("dev_info", DeviceDao.queryByGid(phone.app, "100000001")));
        phone.tap("ll_config_wifi");
        phone.top(WifiInfoActivity.class);
        // Item 1 is expected to be "Office". After btn_next the settings screen is back on top,
        // and the bell holds the new network and password.
        phone.item("lv", 1);
        phone.type("et_wifi_password", "office-pw");
        phone.tap("btn_next");
        phone.top(ConfigActivity.class);
        assertEquals("Office", Doorbells.get("100000001").wifiSsid);
        assertEquals("office-pw", Doorbells.get("100000001").wifiPassword);
    }
}
