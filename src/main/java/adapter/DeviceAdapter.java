/*
 * Shows one row per saved device map: its name, an online or offline label coloured from _status,
 * and a thumbnail read from a file named after the gid. The click listener is rebound on each bind
 * and opens PreviewActivity with that gid. There is no state other than the list passed in.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.godrej.seethru.R;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.app.BellApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the saved doorbells: the last picture taken from the bell, its name and whether the
 * P2P client reports it online (a status above 0). A tap opens the bell's live view.
 */
public class DeviceAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<HashMap<String, Object>> devices;

    public DeviceAdapter(Context context, ArrayList<HashMap<String, Object>> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        HashMap<String, Object> device = devices.get(position);
        // String.valueOf turns a missing _gid into the text "null", which then goes into the file
        // path and the intent.
        String gid = String.valueOf(device.get("_gid"));
        ((TextView) view.findViewById(R.id.tv_dev_name)).setText(String.valueOf(device.get("_name")));
        Object status = device.get("_status");
        // The instanceof check makes null and non-Integer values count as offline. For example,
        // status 1 means online, while 0 or -1 mean offline.
        boolean online = status instanceof Integer && (Integer) status > 0;
        TextView statusText = view.findViewById(R.id.tv_dev_status);
        statusText.setText(online ? R.string.DM_Online : R.string.DM_Offline);
        statusText.setTextColor(context.getResources().getColor(online ? R.color.status_online : R.color.status_offline));
        ImageView thumbnail = view.findViewById(R.id.iv_dev_thumbnail);
        // The thumbnail directory string is joined directly with the gid. For a gid of "abc" the
        // path is that directory followed by "abc/abc.jpeg".
        File picture = new File(((BellApplication) context.getApplicationContext()).getDevThumbnailDir()
                + gid + File.separator + gid + ".jpeg");
        if (picture.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of the width and height, which is 1/16 of
            // the pixels.
            options.inSampleSize = 4;
            thumbnail.setImageBitmap(BitmapFactory.decodeFile(picture.getPath(), options));
        } else {
            // Without this, a recycled view would keep the previous device's picture.
            thumbnail.setImageResource(R.drawable.device_thumbnail_default);
        }
        // The gid is captured per bind, so a recycled row opens the device it now shows.
        view.setOnClickListener(v -> context.startActivity(
                new Intent(context, PreviewActivity.class).putExtra("gid", gid)));
        return view;
    }
}
