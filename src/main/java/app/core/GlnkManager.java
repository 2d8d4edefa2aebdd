/*
 * Manages the GlnkClient singleton: it starts the client once with fixed arguments, registers each
 * stored device gid, and turns client callbacks into app events. Status changes update AppConfig
 * and are posted to EventBus as DeviceStatusEvent. Push-server details go to PushManager, and the
 * other callbacks only log. restart releases the client, then after a wait runs init again and
 * calls the caller's callback.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import app.config.AppConfig;
import app.db.DeviceDatabase;
import app.event.DeviceStatusEvent;

import com.taltalia.bell.push.PushManager;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvRxJavaUtils;

import glnk.client.GlnkClient;
import glnk.io.OnDeviceStatusChangedListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GlnkManager {
    /**
     * Guards init against running twice; only reinitialize clears it before calling init again.
     */
    private boolean initialized = false;

    public static synchronized GlnkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GlnkManager() {}

    public void addGid(String gid) {
        getClient().addGID(gid);
    }

    public ArrayList<HashMap<String, Object>> loadDevices(Context context) {
        ArrayList<HashMap<String, Object>> devices = new ArrayList<>();
        DeviceDatabase db = new DeviceDatabase(context);
        // Every row's _status is set to 0 before the read, so each returned map carries _status 0.
        db.execSqlWithArgs("update tb_device set _status=?", new Object[]{ 0 });
        db.queryListInto(devices, "select * from tb_device", null);
        db.close();
        return devices;
    }

    public GlnkClient getClient() {
        return GlnkClient.getInstance();
    }

    public void init(Application context) {
        if (this.initialized) {
            return;
        }
        // Set before the support check, so on an unsupported phone later init calls return at once
        // rather than retrying.
        this.initialized = true;
        LogUtil.i("初始 SDK");
        if (!GlnkClient.supported()) {
            LogUtil.e("暂不支持的手机");
            return;
        }
        LogUtil.i("version: " + GlnkClient.getGlnkCVersion() + " " + GlnkClient.getGlnkBuildDate());
        GlnkClient client = this.getClient();
        client.init(context,"jaldezo", "20141101", "1234567890", 1, 1);
        client.setStatusAutoUpdate(true);
        client.setAppKey("/B0COJ0OipXAQHQ8mels28ca+uyJAPLDskClAG==");
        client.start();
        client.setDoubleAudio(false);
        // Gids from the device table are registered only after client.start().
        this.addPreconnects(context);
        // getInstance returns this same object, whose setter passes the listener straight to the
        // client.
        GlnkManager.getInstance().setOnDeviceStatusChangedListener(new OnDeviceStatusChangedListener() {
            @Override
            public void onChanged(String uid, int status) {
                AppConfig.updateDeviceStatus(uid, status);
                LogUtil.i("base: gid = " + uid + " status = " + status);
                org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceStatusEvent(uid, status));
            }

            @Override
            public void onPushSvrInfo(String host, String gid, int port) {
                // The arguments are reordered: the client reports host, gid, port, while
                // PushManager takes gid, port, host.
                PushManager.getInstance().onPushServerInfo(gid, port, host);
            }

            @Override
            public void onStAuthResult(String authResult) {
                LogUtil.i("onStAuthResult: " + authResult);
            }

            @Override
            public void onStDevList(String uid, String devName) {
                LogUtil.i("onStDevList: " + uid + " " + devName);
            }

            @Override
            public void onDevDoorDellWebDomain(String uid, String info, int val) {
                LogUtil.i("onDevDoorDellWebDomain: " + uid + " " + info + " " + val);
            }

            @Override
            public void onDevFunInfo(String uid, String funInfo) {
                LogUtil.i("onDevFunInfo: " + uid + " " + funInfo);
            }

            @Override
            public void onDevLbsSvrTimeStamp(String uid, int stamp) {
                LogUtil.i("onDevLbsSvrTimeStamp: " + uid + " " + stamp);
            }

            @Override
            public void onDevNewLbs(String uid, int num) {
                LogUtil.i("onDevNewLbs: " + uid + " " + num);
            }

            @Override
            public void onDevStVersion(String uid, int num) {
                LogUtil.i("onDevStVersion: " + uid + " " + num);
            }

            @Override
            public void onDevVersion(String uid, String currVer) {
                LogUtil.i("onDevVersion: " + uid + " " + currVer);
            }
        });
    }

    public void addPreconnects(Context context) {
        LogUtil.i("添加预连接");
        // loadDevices also resets every stored _status to 0 as a side effect.
        ArrayList<HashMap<String, Object>> devices = this.loadDevices(context);
        HashMap<String, Object> device;
        int n = devices.size();
        int i = 0;
        while (i < n) {
            device = devices.get(i);
            // Each row must hold a non-null _gid for toString to succeed.
            String gid = device.get("_gid").toString();
            this.addGid(gid);
            LogUtil.i("add GID: " + gid);
            ++i;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void restart(CompleteCallback callback) {
        LogUtil.i("restart");
        // The release happens now; the rebuild is deferred through QvRxJavaUtils.Wait with 3.
        GlnkClient.getInstance().release();
        QvRxJavaUtils.Wait(3, () -> reinitialize(callback));
    }

    /**
     * Clearing the flag is what lets init run again. The callback fires after init returns, even
     * on an unsupported phone, so callback must not be null.
     */
    private void reinitialize(CompleteCallback callback) {
        this.initialized = false;
        init(QvBaseApp.getInstance());
        callback.onComplete();
    }

    public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener listener) {
        getClient().setOnDeviceStatusChangedListener(listener);
    }

    public interface CompleteCallback {
        void onComplete();
    }

    /**
     * INSTANCE is built when getInstance first touches this holder, and JVM class initialisation
     * ensures it is built only once.
     */
    private static class SingletonHolder{
        private static final GlnkManager INSTANCE  = new GlnkManager();
    }
}
