/*
 * Waits for the phone to join a Wi-Fi network during device setup, then moves to the next setup
 * screen. Each onResume starts the loading animation through ConnectHandler and tries to turn
 * Wi-Fi on; if that fails, it hands off to HandleConnectWifiActivity. WifiStateReceiver sends
 * message 1 when a network state broadcast reports CONNECTED. The handler then stops listening,
 * stops the animation and opens the next screen with the "device_type" extra forwarded.
 */
package com.taltalia.bell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.LogUtil;

import java.lang.ref.WeakReference;

import app.core.AppUtils;

public class AutoConnectWifiActivity extends BaseActivity {
    @BindView(R.id.iv_animLoading)
    ImageView ivAnimLoading;

    /**
     * Set in initData from the ImageView's drawable, which must implement Animatable or the cast
     * throws.
     */
    private Animatable loadingAnim;
    private WifiStateReceiver wifiReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auto_connect_wifi;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Registered here and unregistered once a connection is seen or the screen is destroyed.
        // The null check keeps it to one unregister.
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    @Override
    protected void initData() {
        ivAnimLoading.setImageResource(R.drawable.wifi_connect_loading);
        loadingAnim = (Animatable) ivAnimLoading.getDrawable();
    }

    /**
     * wifi
     */
    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the CONNECTED state sends message 1; every other state in the same broadcast is
            // ignored.
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (!networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED) && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // 显示已经连接到某个wifi热点
                    LogUtil.e("---send---");
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    private void unregisterWifiReceiver(){
        if (wifiReceiver != null)
            unregisterReceiver(wifiReceiver);
        wifiReceiver = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting the animation is posted to the handler, so it runs on the main thread after
        // onResume returns.
        handler.sendEmptyMessage(0);

        LogUtil.e("toggleWiFi");
        // setWifiEnabled is tried only when Wi-Fi is off. If it returns false, the user is sent to
        // HandleConnectWifiActivity and this screen finishes.
        if (!AppUtils.isWifiEnabled(this) && !AppUtils.setWifiEnabled(this, true)) {
            Intent newIntent = new Intent(this, HandleConnectWifiActivity.class);
            startActivity(newIntent);
            finish();
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_config_device_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                // Cancel leaves the setup flow for MainTabActivity and finishes this screen, while
                // back only finishes it.
                Intent newIntent = new Intent(this, MainTabActivity.class);
                startActivity(newIntent);
                finish();
                break;
        }
    }

    /**
     * Created along with the activity on the main thread, so its messages are handled there.
     */
    ConnectHandler handler = new ConnectHandler(this);

    private static class ConnectHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued; a
         * message that arrives after that is dropped by the null check.
         */
        private final WeakReference<AutoConnectWifiActivity> activityRef;

        private ConnectHandler(AutoConnectWifiActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final AutoConnectWifiActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        activity.loadingAnim.start();
                        break;
                    case 1:
                        // Stops listening first, and drops a second queued message, so a later
                        // broadcast cannot start a second transition.
                        removeMessages(1);
                        activity.unregisterWifiReceiver();
                        activity.loadingAnim.stop();
                        Intent newIntent = new Intent();
                        // On Android 8.0 (API 26) and later, the next screen is
                        // HandleConnectWifiActivity; older versions go straight to
                        // DevConfigActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            newIntent.setClass(activity,HandleConnectWifiActivity.class);
                        }else {
                            newIntent.setClass(activity,DevConfigActivity.class);
                        }
                        //选择的设备类型
                        newIntent.putExtra("device_type",activity.getIntent().getStringExtra("device_type"));
                        activity.startActivity(newIntent);
                        activity.finish();
                        break;
                }
            }
        }
    }
}
