/*
 * Handles a tap on a notification. It reads gid, device name and channels from the broadcast
 * intent and looks the gid up in the local device table. It then starts the preview screen for a
 * known device, or the main tab screen otherwise. Both targets get FLAG_ACTIVITY_NEW_TASK because
 * a receiver's context has no activity task to start into.
 */
package com.taltalia.bell.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.qvlib.util.LogUtil;

import app.db.DeviceDatabase;

import java.util.HashMap;

/**
 * des: 点击通知栏通知的接收器
 */

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.e("-----receive gid:" + intent.getStringExtra("gid")
                + "device_name：" + intent.getStringExtra("device_name")
                + "device_channels: " + intent.getStringExtra("device_channels"));

        String gid = intent.getStringExtra("gid");
        String deviceName = intent.getStringExtra("device_name");
        String deviceChannel = intent.getStringExtra("device_channels");
        HashMap<String, Object> device = null;
        // Without a gid the lookup is skipped, device stays null and the main tab opens instead.
        if (gid != null) {
            DeviceDatabase db = new DeviceDatabase(context);
            // Only the first matching row is used, and its _id column is passed on below.
            device = db.queryFirst("select * from tb_device where _gid=?", new String[]{gid});
            db.close();
        }

        Intent target;
        if (device != null) { // 判断设备是否存在，存在直接打开
            target = new Intent(context, PreviewActivity.class);
            target.putExtra("gid", gid);
            target.putExtra("device_name", deviceName);
            target.putExtra("device_channels", deviceChannel);
            // String.valueOf turns a missing _id into the text "null" rather than a null extra.
            target.putExtra("_id", String.valueOf(device.get("_id")));
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else { // 不存在打开主界面
            target = new Intent(context, MainTabActivity.class);
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(target);
    }
}
