/*
 * Part of device setup: the user joins the device's Wi‑Fi by hand and taps Next, and the current
 * SSID decides the next step. An unreadable SSID prompts the user to enable location. An SSID
 * starting with "UID" opens WifiInfoActivity with the rest of the name as "GID". Any other SSID
 * shows a toast on Android O and later and closes the screen on older versions. Cancel returns to
 * MainTabActivity.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvToastUtil;
import com.taltalia.qvlib.util.QvWifiUtil;

import app.core.AppUtils;
import device.WifiConnectHelper;

public class HandleConnectWifiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvBack;
    private ImageView mIvCancel;

	private Button mNext;
	private WifiConnectHelper wifiHelper;

	@Override
	protected void initData() {
		wifiHelper = new WifiConnectHelper(getApplicationContext());
	}

	@Override
	protected void initListeners() {
		mIvBack.setOnClickListener(this);
        mIvCancel.setOnClickListener(this);
		mNext.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvCancel = (ImageView) findViewById(R.id.iv_config_device_cancel);

        mNext = (Button) findViewById(R.id.btnNext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_config_device_cancel:
			// Cancel starts the main screen and then finishes this one, leaving setup rather than
			// stepping back.
			Intent intent = new Intent(HandleConnectWifiActivity.this, MainTabActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnNext:
			AppUtils.hideKeyboard(HandleConnectWifiActivity.this);
			// The SSID from the connection info is passed through QvWifiUtil.GetRealSsid before
			// any comparison.
			String ssid = QvWifiUtil.GetRealSsid(wifiHelper.getConnectionInfo().getSSID());
			LogUtil.e( "----"+ssid);
			// Android reports "<unknown ssid>" when it won't reveal the network name, commonly
			// while location access is off.
			if(ssid.equalsIgnoreCase("<unknown ssid>")){
				showToastById(R.string.key_device_add_open_location);
			} else if (ssid.startsWith("UID")) {
                Intent infoIntent = new Intent(this, WifiInfoActivity.class);
                // The three-letter prefix is cut off: "UID1234" is sent as "1234".
                infoIntent.putExtra("GID", ssid.substring(3));
                infoIntent.putExtra("before", "DevConfigActivity");
                startActivity(infoIntent);
                
            } else {
                // From API 26 on, a wrong network keeps this screen open with a hint; older
                // versions simply finish it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    QvToastUtil.showS(getResources().getString(R.string.DM_please_open_wifi_connect));
                } else {
                    finish();
                }

			}
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handle_connect_wifi);
		initViews();
		initListeners();
		initData();
	}

}
