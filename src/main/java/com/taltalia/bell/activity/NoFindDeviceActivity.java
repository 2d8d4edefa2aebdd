/*
 * Shows a choice screen with yes and no buttons plus back and cancel icons, each leading to a
 * different next step. onCreate sets the layout, then finds the views and makes this activity
 * their click listener. Yes opens the Wi-Fi connection screen, No opens the device configuration
 * introduction with a device type, back just closes the screen, and cancel returns to the main
 * tabs. Every handled branch finishes this screen.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;

import app.device.DeviceTypes;

public class NoFindDeviceActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView cancelButton;
    private Button yesButton;
    private Button noButton;

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        cancelButton = (ImageView) findViewById(R.id.iv_config_device_cancel);
        yesButton = (Button) findViewById(R.id.btnYes);
        noButton = (Button) findViewById(R.id.btnNo);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btnYes:
                intent = new Intent(this, HandleConnectWifiActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btnNo:
                intent = new Intent(this, DevConfigIntroduceActivity.class);
                // Passes the entry at index 1 of DeviceTypes.TYPES as the device_type extra.
                intent.putExtra("device_type", DeviceTypes.TYPES[1]);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                // Opens MainTabActivity rather than only finishing, so cancel leaves this flow and
                // lands on the main tabs.
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_find_device);
        initViews();
        initListeners();
        initData();
    }
}
