/*
 * Offers two ways to add a device: starting setup of a new device through
 * DevConfigIntroduceActivity, or opening OnlineDeviceActivity. Back finishes the screen.
 * AddListActivity_ViewBinding supplies the click wiring.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;

import app.device.DeviceTypes;

public class AddListActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_add;
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }


    @OnClick({R.id.iv_back,  R.id.bt_new_device,R.id.bt_online_device})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_new_device:
                Intent intent = new Intent();
                intent.setClass(this, DevConfigIntroduceActivity.class);
                // Passes the second entry of DeviceTypes.TYPES under the "device_type" key, the
                // same key that AutoConnectWifiActivity later reads and forwards.
                intent.putExtra("device_type", DeviceTypes.TYPES[1]);
                startActivity(intent);
                break;
            case R.id.bt_online_device:
                startActivity(new Intent(this, OnlineDeviceActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {

    }
}
