package glnk.client.indep;

import android.content.Context;
import android.net.wifi.WifiManager;

import glnk.Doorbell;
import glnk.Doorbells;
import glnk.client.OnLanSearchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the glnk SDK's LAN search: reports each simulated bell on the phone's Wi-Fi, then
 * the end of the search, half a second after start(). On a bell's own access point (UID + gid)
 * that bell is the only one found; on another network, the bells on the LAN. Nothing arrives
 * after stop or release.
 */
public class LanSearchIndep {
    private final Context context;
    private final OnLanSearchListener listener;
    private volatile int search;

    public LanSearchIndep(Context context, OnLanSearchListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public int start() {
        int current = ++search;
        Doorbells.postDelayed(() -> {
            if (current != search) {
                return;
            }
            for (Doorbell bell : found()) {
                listener.onSearched(bell.gid, "");
            }
            listener.onSearchFinish();
        }, 500);
        return 0;
    }

    private List<Doorbell> found() {
        String ssid = String.valueOf(((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getSSID()).replace("\"", "");
        if (!ssid.startsWith("UID")) {
            return Doorbells.onLan();
        }
        List<Doorbell> own = new ArrayList<>();
        Doorbell bell = Doorbells.get(ssid.substring(3));
        if (bell != null && bell.poweredOn()) {
            own.add(bell);
        }
        return own;
    }

    public void stop() {
        search++;
    }

    public void release() {
        search++;
    }
}
