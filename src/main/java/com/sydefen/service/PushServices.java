/*
 * Each start command reads the saved "url_list" set and calls addClient for every "host:port"
 * entry. addClient skips a server that already has a client, so repeated starts add no duplicates.
 * The clients list is shared by the broadcast receiver, the keep-alive runnable and onDestroy, and
 * each of them touches it under the list's own lock. Clients report back through the
 * ClientCallBack methods, which broadcast each message and answer network checks.
 */
package com.sydefen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sydefen.LTConstants;
import com.sydefen.utils.LogUtil;
import com.sydefen.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The MQTT push service: one MqttAlarmClient per push server in "url_list", subscribed to the
 * phone's topic "app name/phone id". Servers come and go with the add and delete broadcasts. Each
 * message is broadcast as com.sydefen.service.GPushServices (extra "message"); status lines go
 * out as com.sydefen.service.GPushStatus.
 */
public class PushServices extends Service implements MqttAlarmClient.ClientCallBack {
    private static final String TAG = "PushServices";
    private static final long KEEP_ALIVE_MS = 60 * 1000L;
    /**
     * Static, so one listener is shared by every instance of the service; passing null removes it.
     */
    private static ServiceStatusListener statusListener;
    private final List<MqttAlarmClient> clients = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ServiceStatusListener {
        void onStatusChanged(String status);
    }

    public static void actionStart(Context context) {
        context.startService(new Intent(context, PushServices.class));
    }

    public static void actionStop(Context context) {
        context.stopService(new Intent(context, PushServices.class));
    }

    public static void setStatusListener(ServiceStatusListener listener) {
        statusListener = listener;
    }

    private final BroadcastReceiver serverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the add and delete actions, so anything else arriving here is
            // a delete carrying "delpushkey".
            if ("pushservice.brocast.addnewpush".equals(intent.getAction())) {
                addClient(intent.getStringExtra("addpushkey"));
            } else {
                removeClient(intent.getStringExtra("delpushkey"));
            }
        }
    };

    private final Runnable keepAlive = new Runnable() {
        @Override
        public void run() {
            // Sends under the list lock, so no client can be added or removed in the middle of a
            // round.
            synchronized (clients) {
                for (MqttAlarmClient client : clients) {
                    client.sendKeepAlive();
                }
            }
            // Reposts itself, so the ping repeats every minute until onDestroy removes all handler
            // callbacks.
            handler.postDelayed(this, KEEP_ALIVE_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("pushservice.brocast.addnewpush");
        filter.addAction("pushservice.brocast.delpush");
        registerReceiver(serverReceiver, filter);
        // Without NEED_PING no keep-alive is ever scheduled; otherwise the first round runs one
        // minute after creation.
        if (LTConstants.NEED_PING) {
            handler.postDelayed(keepAlive, KEEP_ALIVE_MS);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start; the set is empty when no list was saved.
        for (String key : PreferenceUtil.getSetList(this, PreferenceUtil.URL_LIST, new HashSet<>())) {
            addClient(key);
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read here.
        return START_STICKY;
    }

    private void addClient(String key) {
        // E.g. the key "h:1883" gives host "h" and port 1883.
        String[] hostPort = key.split(":");
        String appName = PreferenceUtil.getString(this, PreferenceUtil.APP_NAME, null);
        String imei = PreferenceUtil.getString(this, PreferenceUtil.PHONE_IMEI, null);
        int port = Integer.parseInt(hostPort[1]);
        synchronized (clients) {
            for (MqttAlarmClient client : clients) {
                // Matching is on host and port; a match means the server already has a client, and
                // nothing is created.
                if (client.clientExist(hostPort[0], port)) {
                    return;
                }
            }
            MqttAlarmClient client = new MqttAlarmClient(hostPort[0], port, appName, imei, this, this);
            client.setCreateTime(System.currentTimeMillis());
            clients.add(client);
        }
    }

    private void removeClient(String key) {
        String[] hostPort = key.split(":");
        synchronized (clients) {
            // Iterates a copy so that removing from the real list inside the loop does not break
            // the iteration; every client matching the host and port is torn down before it is
            // removed.
            for (MqttAlarmClient client : new ArrayList<>(clients)) {
                if (client.clientExist(hostPort[0], Integer.parseInt(hostPort[1]))) {
                    client.destroyMqtt();
                    clients.remove(client);
                }
            }
        }
    }

    public void sendStatusBroadcast(String status) {
        // Goes to LogUtil's broadcast first, then to the in-process listener if one is set.
        LogUtil.sendStatusBroadcast(this, status);
        if (statusListener != null) {
            statusListener.onStatusChanged(status);
        }
    }

    @Override
    public void showMessage(String msg) {
        LogUtil.print(this, TAG, "alarm: " + msg, "alarm received");
        Intent intent = new Intent("com.sydefen.service.GPushServices");
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(getPackageName());
        intent.putExtra(AlarmMessage.EXTRA_MESSAGE, msg);
        sendBroadcast(intent);
    }

    @Override
    public boolean getNetworkStatus() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops the keep-alive loop before the clients it pings are
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(serverReceiver);
        synchronized (clients) {
            for (MqttAlarmClient client : clients) {
                client.destroyMqtt();
            }
            clients.clear();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
