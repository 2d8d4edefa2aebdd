package com.taltalia.qvlib.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class QvNetUtil {

    /**
     * The SSID the phone is on, without quotes; empty when it is not known.
     */
    public static String getCurrentWifiName(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = QvWifiUtil.GetRealSsid(wifi.getConnectionInfo().getSSID());
        return ssid == null || ssid.equals("<unknown ssid>") ? "" : ssid;
    }
}
