/*
 * Screen with a back button, an online device search and manual device entry. It supplies its
 * layout through getLayoutId and handles clicks in a single ButterKnife @OnClick method instead of
 * setting listeners by hand, which is why its init hooks are empty.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;

public class OnlineDeviceActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_configured_network_device;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    /**
     * The three ids match the views wired in OnlineDeviceActivity_ViewBinding, which forwards
     * their clicks here. Search and manual add open a new screen without finishing this one.
     */
    @OnClick({R.id.iv_back, R.id.bt_online_device, R.id.btn_add_device_manual})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_online_device:
                startActivity(new Intent(this, LanSearchActivity.class));
                break;
            case R.id.btn_add_device_manual:
                startActivity(new Intent(this, DeviceAddActivity.class));
                break;
        }
    }
}
