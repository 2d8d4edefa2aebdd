package glnk.client;

import android.app.Application;

import glnk.Doorbell;
import glnk.Doorbells;
import glnk.io.OnDeviceStatusChangedListener;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the glnk SDK's P2P client. It keeps the registered gids and, once started, reports
 * each one's status (1 online for a simulated bell that is on, 0 offline otherwise) and the push
 * server its bell uses (server host, gid, port).
 */
public class GlnkClient {
    public static final int ONLINE = 1;
    public static final int OFFLINE = 0;
    private static GlnkClient instance;
    private final Set<String> gids = new LinkedHashSet<>();
    private OnDeviceStatusChangedListener listener;
    private boolean started;
    private boolean statusAutoUpdate;

    public static synchronized GlnkClient getInstance() {
        if (instance == null) {
            instance = new GlnkClient();
        }
        return instance;
    }

    public static boolean supported() {
        return true;
    }

    public static String getGlnkCVersion() {
        return "stand-in";
    }

    public static String getGlnkBuildDate() {
        return "stand-in";
    }

    public synchronized void init(Application app, String vendor, String date, String serial, int a, int b) {
        started = false;
    }

    public synchronized void setStatusAutoUpdate(boolean statusAutoUpdate) {
        this.statusAutoUpdate = statusAutoUpdate;
    }

    public void setAppKey(String appKey) {
    }

    public synchronized void start() {
        started = true;
        for (String gid : gids) {
            report(gid);
        }
    }

    public void setDoubleAudio(boolean doubleAudio) {
    }

    public synchronized void addGID(String gid) {
        gids.add(gid);
        if (started) {
            report(gid);
        }
    }

    public synchronized void release() {
        started = false;
        gids.clear();
    }

    public synchronized void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener listener) {
        this.listener = listener;
    }

    /**
     * A registered bell went on or off.
     */
    public synchronized void statusChanged(String gid) {
        if (started && gids.contains(gid)) {
            report(gid);
        }
    }

    private void report(String gid) {
        Doorbell bell = Doorbells.get(gid);
        Doorbells.post(() -> {
            OnDeviceStatusChangedListener l;
            synchronized (this) {
                if (!started || !statusAutoUpdate || listener == null || !gids.contains(gid)) {
                    return;
                }
                l = listener;
            }
            boolean online = bell != null && bell.poweredOn();
            l.onChanged(gid, online ? ONLINE : OFFLINE);
            if (online) {
                l.onPushSvrInfo(Doorbells.pushHost, gid, Doorbells.pushPort);
            }
        });
    }
}
