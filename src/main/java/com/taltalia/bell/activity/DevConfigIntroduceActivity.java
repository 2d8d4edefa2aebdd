/*
 * Introduces device setup by showing reset instructions chosen by the device_type extra. After
 * location permission is granted, it passes that type on to AutoConnectWifiActivity. The back
 * image closes this screen, and the cancel image returns to MainTabActivity.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.QvPermissionUtils;

import app.device.DeviceTypes;

public class DevConfigIntroduceActivity extends BaseActivity implements View.OnClickListener{

    private ImageView cancelView;
    private ImageView backView;
    private Button continueButton;// 下一步
    private ImageView resetImageView;//重置设备图片
    private TextView noteView;//重置提示
    private String deviceType = null;


    private void updateResetHint(String deviceType){
        // equals is called on the constant, so a missing device_type arrives here as null without
        // throwing. A type matching neither entry leaves the image and note as the layout set
        // them.
        if(DeviceTypes.TYPES[0].equals(deviceType)){
            resetImageView.setVisibility(View.VISIBLE);
            // Only the first type shows the reset picture; the second hides it and uses its own
            // text.
            noteView.setText(getResources().getString(R.string.DM_how_to_reset_device_7410));
        }else if(DeviceTypes.TYPES[1].equals(deviceType)){
            resetImageView.setVisibility(View.GONE);
            noteView.setText(getResources().getString(R.string.DM_how_to_reset_device_9440));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_condig_intro);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void initViews(){
        resetImageView = (ImageView)findViewById(R.id.lvDeviceReset);
        noteView = (TextView)findViewById(R.id.tvNote);
        continueButton = (Button)findViewById(R.id.btnContinue);
        backView = (ImageView)findViewById(R.id.iv_back);
        cancelView = (ImageView)findViewById(R.id.iv_config_device_cancel);
    }
    @Override
    protected void initListeners() {
        continueButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        deviceType = getIntent().getStringExtra("device_type");
        updateResetHint(deviceType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btnContinue:
                // The next screen opens only from the success callback, so a denied request leaves
                // the user on this screen.
                QvPermissionUtils.location(this, new QvPermissionUtils.SimpleRequestPermission(this) {
                    @Override
                    public void onRequestPermissionSuccess() {
                        Intent intent = new Intent(DevConfigIntroduceActivity.this,AutoConnectWifiActivity.class);
                        intent.putExtra("device_type", deviceType);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.iv_config_device_cancel:
                // Unlike back, cancel leaves the setup flow by starting MainTabActivity before
                // finishing this screen.
                startActivity(new Intent(DevConfigIntroduceActivity.this,MainTabActivity.class));
                finish();
                break;
        }
    }
}
