/*
 * init must run first, because every static helper reads the application context it stores. On
 * Android Q and later connectTargetWifi joins through a WifiNetworkSpecifier network request;
 * below Q it saves a WifiConfiguration and waits for a state broadcast. Both paths report through
 * CallBack on the main thread. bindWifiConnect and unbindWifiConnect route or release the whole
 * process's sockets, and the Q join path also binds by itself.
 */
package com.taltalia.qvlib.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The phone's Wi-Fi: scans, joining a network, binding the app's traffic to Wi-Fi (needed on an
 * access point without internet), and the location service that scans depend on.
 */
public class QvWifiUtil {
    private static final QvWifiUtil INSTANCE = new QvWifiUtil();
    /**
     * Holds the application context, so keeping it in a static field does not hold on to an
     * activity.
     */
    private static Context context;

    public interface CallBack {
        void onConnect();

        void onDisConnect(int state);
    }

    public interface BindCallBack {
        void onResult(int code);
    }

    public static QvWifiUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context app) {
        context = app.getApplicationContext();
    }

    private static WifiManager wifi() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean CheckLocationService() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either provider is enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Opens the location settings; the activity gets request code 10 back.
     */
    public static void DisplayLocationSettingsRequest(Activity activity) {
        // Request code 10 lets onActivityResult tell this return apart from others.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 10);
    }

    /**
     * WifiInfo.getSSID() without its quotes.
     */
    public static String GetRealSsid(String ssid) {
        // The length check stops a lone quote character from being cut: a quoted Home becomes
        // Home, and a single quote is returned unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Networks in range, strongest first, each SSID once; a fresh scan is asked for first.
     */
    public Observable<List<ScanResult>> getWifiList(boolean scan) {
        return Observable.fromCallable(() -> {
            if (scan) {
                wifi().startScan();
            }
            List<ScanResult> results = new ArrayList<>(wifi().getScanResults());
            // Sorts by descending signal level, so a network at -40 dBm comes before one at -70.
            results.sort((a, b) -> b.level - a.level);
            Set<String> seen = new LinkedHashSet<>();
            List<ScanResult> list = new ArrayList<>();
            for (ScanResult result : results) {
                // Because the list is sorted first, the strongest entry of each SSID is the one
                // kept; entries with an empty SSID are dropped.
                if (!TextUtils.isEmpty(result.SSID) && seen.add(result.SSID)) {
                    list.add(result);
                }
            }
            return list;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Joins the network (open when the password is empty). The callback runs on the main thread:
     * onConnect once the phone is on it, onDisConnect(-1) when it could not join.
     */
    public void connectTargetWifi(Activity activity, ScanResult target, String password, boolean hidden, CallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only the SSID and, when the password is not empty, a WPA2 passphrase identify the
            // network.
            WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(target.SSID);
            if (!TextUtils.isEmpty(password)) {
                specifier.setWpa2Passphrase(password);
            }
            // Removing the internet capability lets a network without internet satisfy the
            // request.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier.build())
                    .build();
            connectivity().requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Binding sends the app's sockets over this network before the caller is told
                    // the join worked.
                    connectivity().bindProcessToNetwork(network);
                    main.post(callBack::onConnect);
                }

                @Override
                public void onUnavailable() {
                    main.post(() -> callBack.onDisConnect(-1));
                }
            });
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and the WPA key in double quotes, the reverse of what
        // GetRealSsid does.
        config.SSID = "\"" + target.SSID + "\"";
        config.hiddenSSID = hidden;
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int id = wifi().addNetwork(config);
        // addNetwork returns a negative id on failure; either failure ends the attempt with -1
        // before any receiver is registered.
        if (id < 0 || !wifi().enableNetwork(id, true)) {
            main.post(() -> callBack.onDisConnect(-1));
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // The broadcast also fires for other states and other networks, so only a
                // connected state on the target SSID counts.
                if (info != null && info.isConnected()
                        && target.SSID.equals(GetRealSsid(wifi().getConnectionInfo().getSSID()))) {
                    context.unregisterReceiver(this);
                    // Removes the pending timeout so onDisConnect(-2) cannot follow a success; the
                    // receiver is removed first, so later broadcasts are ignored.
                    main.removeCallbacksAndMessages(null);
                    callBack.onConnect();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // After 15 seconds without a match the receiver is dropped and onDisConnect(-2) is called.
        main.postDelayed(() -> {
            context.unregisterReceiver(receiver);
            callBack.onDisConnect(-2);
        }, 15000);
    }

    /**
     * Sends the app's traffic over Wi-Fi even though it has no internet; the callback gets 0 once
     * bound, -1 when the phone is not on Wi-Fi.
     */
    public void bindWifiConnect(Activity activity, BindCallBack callBack) {
        int code = -1;
        // Takes the first Wi-Fi network whose bind succeeds; code stays -1 when there is none or
        // every bind fails.
        for (Network network : connectivity().getAllNetworks()) {
            NetworkCapabilities caps = connectivity().getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && connectivity().bindProcessToNetwork(network)) {
                code = 0;
                break;
            }
        }
        // Copied into a final local so the lambda can capture it.
        int result = code;
        new Handler(Looper.getMainLooper()).post(() -> callBack.onResult(result));
    }

    public void unbindWifiConnect(Context context) {
        // Null clears the binding, so traffic follows the system default network again; this also
        // clears the binding made when joining on Q.
        connectivity().bindProcessToNetwork(null);
    }
}
