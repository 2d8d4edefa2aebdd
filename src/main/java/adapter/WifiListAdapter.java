/*
 * Keeps its own copy of a Wi-Fi scan and shows each result's SSID and a 0-4 signal level. setData
 * replaces the copy and redraws, and the constructor uses setData too.
 */
package adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.godrej.seethru.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi networks from a scan, one row each in scan order: the SSID and its signal level (0-4).
 */
public class WifiListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Because this is a private copy, later changes to the caller's list only show after setData
     * is called.
     */
    private final List<ScanResult> results = new ArrayList<>();

    public WifiListAdapter(Context context, List<ScanResult> results) {
        this.context = context;
        setData(results);
    }

    public void setData(List<ScanResult> data) {
        results.clear();
        // A null list leaves the adapter empty.
        if (data != null) {
            results.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public ScanResult getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_wifi, parent, false);
        ScanResult result = results.get(position);
        ((TextView) view.findViewById(R.id.tv_wifi_ssid)).setText(result.SSID);
        ((TextView) view.findViewById(R.id.tv_wifi_level)).setText(
                String.valueOf(WifiManager.calculateSignalLevel(result.level, 5)));
        return view;
    }
}
