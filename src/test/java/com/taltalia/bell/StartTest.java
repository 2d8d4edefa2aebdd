/*
 * Checks the start-up route: a launch shows LoadingActivity, and after a 2500 ms settle the first
 * start reaches GuideActivity while later starts reach MainTabActivity. Other tests press back or
 * leave the app during loading, or tap the bottom icons and check which fragment fills
 * main_content.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.taltalia.bell.activity.GuideActivity;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.activity.MainTabActivity;

import org.junit.Test;

import app.files.DeviceListFragment;
import app.files.DialInfoFragment;
import app.files.FileManagerFragment;
import app.files.SettingsFragment;

public class StartTest extends BellTest {

    @Test
    public void firstStartShowsTheGuideWhoseButtonOpensTheMainTabs() {
        phone.launch();
        phone.top(LoadingActivity.class);
        phone.settle(2500);
        phone.top(GuideActivity.class);
        phone.tap("btnStart");
        phone.top(MainTabActivity.class);
        assertTrue(phone.shown("btn_add_device"));
        assertEquals("Devices", phone.text("tv_app_title_text"));
    }

    @Test
    public void laterStartsGoStraightToTheMainTabs() {
        phone.launch();
        phone.settle(2500);
        // The first run never taps btnStart, so the test expects a finished loading screen alone
        // to send later starts to the main tabs.
        phone.relaunch();
        phone.top(LoadingActivity.class);
        phone.settle(2500);
        phone.top(MainTabActivity.class);
    }

    @Test
    public void backDuringTheLoadingScreenOpensNothing() {
        phone.launch();
        // Back is pressed before the 2500 ms pass, and the test expects nothing to open once they
        // have.
        phone.back();
        phone.settle(2500);
        assertNull(phone.top());
    }

    @Test
    public void leavingAndReturningDuringTheLoadingScreenOpensTheGuideOnce() {
        phone.launch();
        phone.home();
        phone.returnToApp();
        phone.settle(2500);
        phone.top(GuideActivity.class);
        // One back from the guide leaves nothing on top, so returning to the app must not have
        // stacked a second guide under it.
        phone.back();
        assertNull(phone.top());
    }

    @Test
    public void theTabsSwitchTheContent() {
        phone.launch();
        phone.settle(2500);
        phone.tap("btnStart");
        MainTabActivity tabs = phone.top(MainTabActivity.class);
        assertTrue(content(tabs) instanceof DeviceListFragment);
        phone.tap("iv_callLog");
        assertTrue(content(tabs) instanceof DialInfoFragment);
        phone.tap("iv_file");
        assertTrue(content(tabs) instanceof FileManagerFragment);
        phone.tap("iv_setting_main");
        assertTrue(content(tabs) instanceof SettingsFragment);
        phone.tap("iv_device");
        assertTrue(content(tabs) instanceof DeviceListFragment);
    }

    /**
     * Reads the fragment now in the main_content container, which each tab tap is expected to
     * replace.
     */
    private static Fragment content(MainTabActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentById(com.godrej.seethru.R.id.main_content);
    }
}
