/*
 * Wraps the system WifiManager to start scans, report the current connection, and pick out the
 * networks whose SSID begins with the bell prefix. getMatchedScanResults starts no scan of its
 * own; it filters whatever the latest scan left, so scanning and matching are separate calls.
 */
package device;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the bells' own access points: networks named UID followed by the bell's id.
 */
public class WifiConnectHelper {
    private static final String BELL_SSID_PREFIX = "UID";
    private final Context context;
    private final WifiManager wifiManager;

    public WifiConnectHelper(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public boolean startScan() {
        return wifiManager.startScan();
    }

    /**
     * Null when location is off, since the phone then reports no scan results.
     */
    public List<ScanResult> getMatchedScanResults() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Null only when the GPS and network providers are both off; either one on lets filtering
        // go ahead.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return null;
        }
        List<ScanResult> matched = new ArrayList<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            // Null SSIDs are skipped before startsWith runs, and the match is case-sensitive, so
            // "UID123" is kept but "uid123" is not.
            if (result.SSID != null && result.SSID.startsWith(BELL_SSID_PREFIX)) {
                matched.add(result);
            }
        }
        // When location is on but no bell network was seen, the result is an empty list, not null.
        return matched;
    }
}
