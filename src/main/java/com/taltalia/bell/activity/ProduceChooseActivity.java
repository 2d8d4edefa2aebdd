/*
 * Lets the user pick one of two device options or leave: back closes only this screen, and cancel
 * returns to MainTabActivity. onCreate sets the layout and then runs initViews, initListeners and
 * initData itself. BaseActivity runs those steps only when getLayoutId() is above zero, and it
 * stays 0 here.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;

import app.device.DeviceTypes;

/**
 * Screen for choosing between two device types. The chosen value from DeviceTypes.TYPES goes to
 * DevConfigIntroduceActivity as the "device_type" extra.
 */
public class ProduceChooseActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout deviceType7410Layout, deviceType9440Layout;
	private ImageView backButton, cancelButton;
	/**
	 * Built once in initData and reused for both choices. putExtra overwrites the same
	 * "device_type" key, so only the value for the tapped layout goes with the intent.
	 */
	private Intent devConfigIntent;

	@Override
	protected void initData() {
		devConfigIntent = new Intent(this, DevConfigIntroduceActivity.class);
	}

	@Override
	protected void initListeners() {
		deviceType7410Layout.setOnClickListener(this);
		deviceType9440Layout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		deviceType7410Layout = (LinearLayout) findViewById(R.id.llDeviceType7410);
		deviceType9440Layout = (LinearLayout) findViewById(R.id.llDeviceType9440);
		backButton = (ImageView) findViewById(R.id.iv_back);
		cancelButton = (ImageView) findViewById(R.id.iv_config_device_cancel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llDeviceType7410 :
				devConfigIntent.putExtra("device_type", DeviceTypes.TYPES[0]);
				startActivity(devConfigIntent);
				break;

			case R.id.llDeviceType9440 :
				devConfigIntent.putExtra("device_type", DeviceTypes.TYPES[1]);
				startActivity(devConfigIntent);
				break;

			case R.id.iv_back :
				finish();
				break;

			// Cancel leaves the whole setup flow: MainTabActivity is started before this screen
			// finishes.
			case R.id.iv_config_device_cancel :
				startActivity(new Intent(ProduceChooseActivity.this, MainTabActivity.class));
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_produce_choose);
		setTitleBar("Setup Wizard", 0);
		// Views must be found before listeners are attached to them, or initListeners would call
		// methods on null fields.
		this.initViews();
		this.initListeners();
		this.initData();
	}

}
