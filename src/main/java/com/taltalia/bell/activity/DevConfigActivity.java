/*
 * Lists nearby device access points and connects the phone to the one the user taps. Each resume
 * shows a loading panel for three seconds, then reads matched results from WifiConnectHelper into
 * the static scanResults list. It then starts a further asynchronous scan whose callbacks push
 * that list into the adapter. An empty result with location services on leads to
 * NoFindDeviceActivity. Tapping a row joins that network with an empty password and, on success,
 * opens WifiInfoActivity with an id cut from the SSID.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.utils.AlarmCallHandler;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvWifiUtil;

import adapter.DeviceListAdapter;
import device.WifiConnectHelper;
import task.SaveTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备配置界面
 */
public class DevConfigActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView cancelButton;

    private RelativeLayout loadingLayout;
    private ListView deviceListView;
    private DeviceListAdapter adapter;
    private Handler handler;
    private Runnable hideLoadingTask;

    /**
     * Static and public, so other code can read the latest scan through getScanResults.
     * refreshScanResults replaces the list object rather than filling it, which is why the adapter
     * is handed the list again after each scan.
     */
    public static List<ScanResult> scanResults = new ArrayList<>();

    private WifiConnectHelper wifiHelper;

    private WifiInfo connectedWifiInfo;

    private void connectDevice(final int position) {
        showProgress();
        // position indexes the rows the adapter is showing.
        final ScanResult result = adapter.getItem(position);
        // Both callbacks dismiss the progress shown above, so the dialog closes whether the join
        // succeeds or fails.
        QvWifiUtil.getInstance().connectTargetWifi(this, result, "", false, new QvWifiUtil.CallBack() {
            @Override
            public void onConnect() {
                dismissProgress();
                Intent intent = new Intent(DevConfigActivity.this, WifiInfoActivity.class);
                // GID is the SSID without its first three characters, so "ABC123" gives "123". An
                // SSID shorter than three characters would throw here.
                String gid = result.SSID.substring(3);
                intent.putExtra("GID", gid);
                intent.putExtra("before", "DevConfigActivity");
                startActivity(intent);
            }

            @Override
            public void onDisConnect(int state) {
                LogUtil.i("connect wifi fail : "+state);
                dismissProgress();
                showToastById(R.string.DM_Connect_Fail);
            }
        });
    }

    /**
     * Runs on every onResume, so returning to this screen restarts the search. Each call cancels
     * the earlier task, creates a new Handler and keeps only the latest task.
     */
    private void startSearch() {
        deviceListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        if (handler != null) handler.removeCallbacks(hideLoadingTask);
        handler = new Handler();

        hideLoadingTask = new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                deviceListView.setVisibility(View.VISIBLE);
                connectedWifiInfo = wifiHelper.getConnectionInfo();
                // refreshScanResults must run before searchDevices because the latter's callbacks
                // push whatever scanResults holds into the adapter.
                refreshScanResults();
                searchDevices();
            }
        };
        // The loading panel stays for a fixed 3000 ms regardless of scan progress. The runnable
        // then reads results on the main thread.
        handler.postDelayed(hideLoadingTask, 3000);
    }

    public static List<ScanResult> getScanResults() {
        return scanResults;
    }

    private void initWifiHelper() {
        if (wifiHelper == null)
            wifiHelper = new WifiConnectHelper(getApplicationContext());
    }

    private void searchDevices(){
        AlarmCallHandler.getInstance().scanWifiAsync(new SaveTask(this) {

            @Override
            public void onFinish() {
                super.onFinish();
                // The adapter is pointed at scanResults again because refreshScanResults may have
                // replaced the list the adapter was created with.
                adapter.setData(scanResults);
                adapter.notifyDataSetChanged();
                // With location services off, the settings prompt is shown instead of the
                // not-found screen. An empty list from a scan that could not see networks is then
                // not reported as missing devices.
                if(!QvWifiUtil.CheckLocationService()){
                    QvWifiUtil.DisplayLocationSettingsRequest(DevConfigActivity.this);
                }else{
                    if(scanResults.size() < 1){
                        Intent intent = new Intent(DevConfigActivity.this, NoFindDeviceActivity.class);
                        // The device_type this activity received is forwarded unchanged.
                        intent.putExtra("device_type",getIntent().getStringExtra("device_type"));
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                adapter.setData(scanResults);
                adapter.notifyDataSetChanged();
            }
        }, getApplicationContext());
    }

    private void refreshScanResults() {
        wifiHelper.startScan();
        List<ScanResult> results = wifiHelper.getMatchedScanResults();
        // A null from the helper is shown as a location hint and turned into an empty list, so
        // later size() calls on scanResults need no null check.
        if (results == null){
            showToastById(R.string.key_device_add_open_location);
            scanResults = new ArrayList<>();
        }else{
            LogUtil.d("searched matched wifi: " + results.toString());
            scanResults = results;

        }

    }

    @Override
    protected void initData() {
        initWifiHelper();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Because the field is static, the adapter starts on whatever scanResults holds, possibly
        // a list left from an earlier visit.
        adapter = new DeviceListAdapter(scanResults, this);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                connectDevice(position);
            }
        });
    }

    @Override
    protected void initViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.llSearchDeviceLoading);
        deviceListView = (ListView) findViewById(R.id.devList);
        backButton = (ImageView) findViewById(R.id.iv_back);
        cancelButton = (ImageView) findViewById(R.id.iv_config_device_cancel);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                startActivity(new Intent(DevConfigActivity.this,MainTabActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView. The init methods then follow in
        // order: views first, then listeners on those views, then data.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_config_device);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(hideLoadingTask);
    }

    @Override
    protected void onResume() {
        super.onResume();

        startSearch();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
