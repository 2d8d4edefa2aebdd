package adapter;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.List;

/**
 * The bells' own access points found by a scan, one row each.
 */
public class DeviceListAdapter extends WifiListAdapter {

    public DeviceListAdapter(List<ScanResult> results, Context context) {
        super(context, results);
    }
}
