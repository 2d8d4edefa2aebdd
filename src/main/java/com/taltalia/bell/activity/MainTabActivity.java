/*
 * Hosts the app's main screen, where four tab text views switch one content container between the
 * device list, call log, file and settings fragments. onCreate sets the layout and then calls
 * initViews, initListeners and initData in that order, because the listeners and the first
 * fragment need the views and fragments that initViews creates. Each tab click swaps its fragment
 * into main_content and redraws all four top icons, so only the tapped tab shows its select
 * drawable. On resume, a device id left in CallState.pendingDeviceId is looked up, registered for
 * push and then cleared. Back sends the task to the background instead of finishing.
 */
package com.taltalia.bell.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.push.PushManager;
import com.taltalia.qvlib.util.LogUtil;

import java.util.HashMap;

import app.config.CallState;
import app.db.DeviceDao;
import app.files.DeviceListFragment;
import app.files.DialInfoFragment;
import app.files.FileManagerFragment;
import app.files.SettingsFragment;

public class MainTabActivity extends BaseActivity implements View.OnClickListener {
    private TextView deviceTab, callLogTab, fileTab, settingTab;
    private Fragment deviceFragment;
    private Fragment callLogFragment;
    private Fragment fileFragment;
    private Fragment settingFragment;
    private LinearLayout tabMenu;
    /**
     * Dismissed and reset to null in onStop when it is set.
     */
    private androidx.appcompat.app.AlertDialog dialog;

    /**
     * Callback handed to PushManager.registerDevice in onResume: true shows the success toast and
     * false shows the failure toast.
     */
    private void showPushResult(boolean state) {
        if (state) {
            showToastById(R.string.DM_OpenPush_Success);
        } else {
            showToastById(R.string.DM_OpenPush_Fail);
        }
    }

    @Override
    protected void initData() {
        // The device tab starts highlighted to match the device fragment shown below. setBounds is
        // required because setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses the
        // bounds the drawable already has.
        Drawable deviceIcon = getResources().getDrawable(R.drawable.btn_device_select);
        deviceIcon.setBounds(0, 0, deviceIcon.getMinimumWidth(), deviceIcon.getMinimumHeight());
        deviceTab.setCompoundDrawables(null, deviceIcon, null, null);
        // The first content is the device list. commit only schedules the transaction, so the
        // fragment attaches after this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, deviceFragment).commit();
        // Runs after the first fragment has been queued; the handling of push state lives in
        // PushManager.
        PushManager.getInstance().resetPushState(this);
    }

    @Override
    protected void initListeners() {
        deviceTab.setOnClickListener(this);
        callLogTab.setOnClickListener(this);
        fileTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // All four fragments are created once here and reused for the life of the activity;
        // onClick recreates one only if its field is null.
        callLogFragment = new DialInfoFragment();
        fileFragment = new FileManagerFragment();
        settingFragment = new SettingsFragment();
        deviceFragment = new DeviceListFragment();
        tabMenu = (LinearLayout) findViewById(R.id.tab_menu);
        deviceTab = (TextView) findViewById(R.id.iv_device);
        callLogTab = (TextView) findViewById(R.id.iv_callLog);
        fileTab = (TextView) findViewById(R.id.iv_file);
        settingTab = (TextView) findViewById(R.id.iv_setting_main);
    }

    @Override
    public void onClick(View view) {
        // Each case follows the same pattern: make sure the fragment exists, replace the container
        // only when it is not already added, then reload all four icons with only the tapped tab
        // using its select drawable.
        int id = view.getId();
        switch (id) {
            case R.id.iv_device: {
                if (deviceFragment == null) {
                    deviceFragment = new DeviceListFragment();
                }
                // isAdded stops a tap on the current tab from replacing the visible fragment with
                // itself. Switching to another tab removes this fragment, so a later return
                // commits it again.
                if (!deviceFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, deviceFragment).commit();
                }
                // New drawables are loaded on every click, and each gets bounds from its minimum
                // size before it is set on the tab.
                Drawable deviceIcon = getResources().getDrawable(R.drawable.btn_device_select);
                Drawable callLogIcon = getResources().getDrawable(R.drawable.btn_calllog);
                Drawable fileIcon = getResources().getDrawable(R.drawable.btn_photo);
                Drawable settingIcon = getResources().getDrawable(R.drawable.btn_set);
                deviceIcon.setBounds(0, 0, deviceIcon.getMinimumWidth(), deviceIcon.getMinimumHeight());
                callLogIcon.setBounds(0, 0, callLogIcon.getMinimumWidth(), callLogIcon.getMinimumHeight());
                fileIcon.setBounds(0, 0, fileIcon.getMinimumWidth(), fileIcon.getMinimumHeight());
                settingIcon.setBounds(0, 0, settingIcon.getMinimumWidth(), settingIcon.getMinimumHeight());
                deviceTab.setCompoundDrawables(null, deviceIcon, null, null);
                callLogTab.setCompoundDrawables(null, callLogIcon, null, null);
                fileTab.setCompoundDrawables(null, fileIcon, null, null);
                settingTab.setCompoundDrawables(null, settingIcon, null, null);
                tabMenu.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.iv_callLog: {
                if (callLogFragment == null) {
                    callLogFragment = new DialInfoFragment();
                }
                if (!callLogFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, callLogFragment).commit();
                }
                Drawable deviceIcon = getResources().getDrawable(R.drawable.btn_device);
                Drawable callLogIcon = getResources().getDrawable(R.drawable.btn_calllog_select);
                Drawable fileIcon = getResources().getDrawable(R.drawable.btn_photo);
                Drawable settingIcon = getResources().getDrawable(R.drawable.btn_set);
                deviceIcon.setBounds(0, 0, deviceIcon.getMinimumWidth(), deviceIcon.getMinimumHeight());
                callLogIcon.setBounds(0, 0, callLogIcon.getMinimumWidth(), callLogIcon.getMinimumHeight());
                fileIcon.setBounds(0, 0, fileIcon.getMinimumWidth(), fileIcon.getMinimumHeight());
                settingIcon.setBounds(0, 0, settingIcon.getMinimumWidth(), settingIcon.getMinimumHeight());
                deviceTab.setCompoundDrawables(null, deviceIcon, null, null);
                callLogTab.setCompoundDrawables(null, callLogIcon, null, null);
                fileTab.setCompoundDrawables(null, fileIcon, null, null);
                settingTab.setCompoundDrawables(null, settingIcon, null, null);
                tabMenu.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.iv_file: {
                if (fileFragment == null) {
                    fileFragment = new FileManagerFragment();
                }
                if (!fileFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fileFragment).commit();
                }
                Drawable deviceIcon = getResources().getDrawable(R.drawable.btn_device);
                Drawable callLogIcon = getResources().getDrawable(R.drawable.btn_calllog);
                Drawable fileIcon = getResources().getDrawable(R.drawable.btn_photo_select);
                Drawable settingIcon = getResources().getDrawable(R.drawable.btn_set);
                deviceIcon.setBounds(0, 0, deviceIcon.getMinimumWidth(), deviceIcon.getMinimumHeight());
                callLogIcon.setBounds(0, 0, callLogIcon.getMinimumWidth(), callLogIcon.getMinimumHeight());
                fileIcon.setBounds(0, 0, fileIcon.getMinimumWidth(), fileIcon.getMinimumHeight());
                settingIcon.setBounds(0, 0, settingIcon.getMinimumWidth(), settingIcon.getMinimumHeight());
                deviceTab.setCompoundDrawables(null, deviceIcon, null, null);
                callLogTab.setCompoundDrawables(null, callLogIcon, null, null);
                fileTab.setCompoundDrawables(null, fileIcon, null, null);
                settingTab.setCompoundDrawables(null, settingIcon, null, null);
                break;
            }
            case R.id.iv_setting_main: {
                if (settingFragment == null) {
                    settingFragment = new SettingsFragment();
                }
                tabMenu.setVisibility(View.VISIBLE);
                if (!settingFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, settingFragment).commit();
                }
                Drawable deviceIcon = getResources().getDrawable(R.drawable.btn_device);
                Drawable callLogIcon = getResources().getDrawable(R.drawable.btn_calllog);
                Drawable fileIcon = getResources().getDrawable(R.drawable.btn_photo);
                Drawable settingIcon = getResources().getDrawable(R.drawable.btn_set_select);
                deviceIcon.setBounds(0, 0, deviceIcon.getMinimumWidth(), deviceIcon.getMinimumHeight());
                callLogIcon.setBounds(0, 0, callLogIcon.getMinimumWidth(), callLogIcon.getMinimumHeight());
                fileIcon.setBounds(0, 0, fileIcon.getMinimumWidth(), fileIcon.getMinimumHeight());
                settingIcon.setBounds(0, 0, settingIcon.getMinimumWidth(), settingIcon.getMinimumHeight());
                deviceTab.setCompoundDrawables(null, deviceIcon, null, null);
                callLogTab.setCompoundDrawables(null, callLogIcon, null, null);
                fileTab.setCompoundDrawables(null, fileIcon, null, null);
                settingTab.setCompoundDrawables(null, settingIcon, null, null);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate()");
        // The layout must be set before initViews, or its findViewById calls find nothing.
        setContentView(R.layout.activity_main);
        initViews();
        initListeners();
        // initData runs last because it uses deviceTab and deviceFragment from initViews.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("onDestroy()");
    }

    public interface ContentShowCompletedListener {
    }

    public void setOnContentShowCompletedListener(ContentShowCompletedListener listener) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish the activity; the task moves to the background, so the same tabs
        // are shown when the app returns. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A device id left in the shared CallState is handled once: it is looked up by gid,
        // registered for push under its stored _name, then cleared so later resumes do not
        // register it again.
        if (!TextUtils.isEmpty(CallState.pendingDeviceId)) {
            HashMap device = DeviceDao.queryByGid(this, CallState.pendingDeviceId);
            // An id with no stored device is dropped rather than kept for another try.
            if (device == null) {
                LogUtil.i("device is null!");
                CallState.pendingDeviceId = null;
                return;
            }
            // String.valueOf turns a missing _name into the text "null" instead of throwing.
            PushManager.getInstance().registerDevice(String.valueOf(device.get("_name")), CallState.pendingDeviceId, this::showPushResult);
            CallState.pendingDeviceId = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("onStop");
        // Works on a local copy, then dismisses the dialog and clears the field so it is not kept
        // past onStop.
        AppCompatDialog currentDialog = dialog;
        if(currentDialog != null) {
            currentDialog.dismiss();
            dialog = null;
        }
    }
}
