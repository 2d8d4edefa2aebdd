/*
 * Lists nearby Wi-Fi networks and passes the tapped network's SSID to DeviceConfWifiActivity,
 * along with the GID and before extras this screen received. loadWifiList is the only place a scan
 * starts: initData calls it once after building the adapter, a pull-to-refresh calls it again, and
 * onActivityResult calls it after a successful return with request code 10. Each scan replaces
 * scanResults and the adapter data together, so list positions match the list that onItemClick
 * reads.
 */
package com.taltalia.bell.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.QvWifiUtil;

import adapter.WifiListAdapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class WifiInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Same list the adapter shows. onItemClick indexes into it by list position, so it is only
	 * replaced together with wifiAdapter.setData.
	 */
	private List<ScanResult> scanResults;
	private WifiListAdapter wifiAdapter;

	private TextView warningText;
	private ImageView warningIcon, backButton;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Turns the pull-to-refresh spinner on and starts a scan. Results are handled on the main
	 * thread. onNext and onError turn the spinner off again.
	 */
	private void loadWifiList() {
		refreshLayout.setRefreshing(true);
		Observable<List<ScanResult>> observable = QvWifiUtil.getInstance().getWifiList(true);
		observable.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<List<ScanResult>>() {
					@Override
					public void onSubscribe(Disposable disposable) {
					}

					@Override
					public void onError(Throwable throwable) {
						throwable.printStackTrace();
						if (refreshLayout != null) refreshLayout.setRefreshing(false);
					}

					@Override
					public void onNext(List<ScanResult> results) {
						// Returns without touching scanResults or the spinner when the adapter or
						// any needed view is null.
						if (wifiAdapter == null || warningText == null
								|| warningIcon == null || refreshLayout == null) return;
						scanResults = results;
						wifiAdapter.setData(scanResults);
						if (scanResults.size() > 0) {
							warningText.setVisibility(View.GONE);
							warningIcon.setVisibility(View.GONE);
						} else {
							// On an empty result, a location settings request is shown if location
							// services are off, and the warning asks the user to turn location on.
							// If location is on, the warning shows the general Wi-Fi error text
							// instead.
							boolean isLocationServiceOn = QvWifiUtil.CheckLocationService();
							if (!isLocationServiceOn) {
								QvWifiUtil.DisplayLocationSettingsRequest(WifiInfoActivity.this);
							}

							// Example: with location off, the text is the net error string, a
							// newline, and then the open-location string.
							String contentString = getString(R.string.OT_Net_error) + "\n" +
									(isLocationServiceOn ? getString(R.string.DM_Wi_Fi_ErrorInfo)
											: getString(R.string.key_device_add_open_location));
							warningText.setText(contentString);
							warningText.setVisibility(View.VISIBLE);
							warningIcon.setVisibility(View.VISIBLE);
						}
						refreshLayout.setRefreshing(false);
					}

					@Override
					public void onComplete() {
					}
				});
	}

	@Override
	protected void initData() {
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The empty list exists before the adapter is built, so the adapter has data before the
		// first scan arrives.
		scanResults = new ArrayList<>();
		wifiAdapter = new WifiListAdapter(this, scanResults);
		listView.setAdapter(wifiAdapter);

		// Runs last because it needs refreshLayout and the adapter set up above.
		loadWifiList();
	}

	@Override
	protected void initListeners() {
		refreshLayout.setOnRefreshListener(this);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.lvBack);
		warningText = (TextView) findViewById(R.id.tvWarning);
		warningIcon = (ImageView) findViewById(R.id.lvWarning);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
		listView = (ListView) findViewById(R.id.lv);
	}

	@Override
	public void onRefresh() {
		loadWifiList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10: returning from the location settings request
		if (requestCode == 10
				&& resultCode == Activity.RESULT_OK) {
			// Any other result code leaves the current list and warning as they are.
			loadWifiList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lvBack:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_info);
		initViews();
		initListeners();
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DeviceConfWifiActivity.class);
		intent.putExtra("tag", "WifiInfoActivity");
		// GID and before are copied from the intent that opened this screen. If either extra is
		// absent, null is passed on.
		intent.putExtra("GID", getIntent().getStringExtra("GID"));
		intent.putExtra("before", getIntent().getStringExtra("before"));
		intent.putExtra("SSID", scanResults.get(position).SSID);
		startActivity(intent);
	}
}
