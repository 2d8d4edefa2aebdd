package glnk.client.indep;

import android.content.Context;

import glnk.Doorbell;
import glnk.Doorbells;
import glnk.client.OnLanSearchListener;

/**
 * Stand-in for the glnk SDK's LAN search: reports each simulated bell on the LAN, then the end of
 * the search, half a second after start(). Nothing arrives after stop or release.
 */
public class LanSearchIndep {
    private final OnLanSearchListener listener;
    private volatile int search;

    public LanSearchIndep(Context context, OnLanSearchListener listener) {
        this.listener = listener;
    }

    public int start() {
        int current = ++search;
        Doorbells.postDelayed(() -> {
            if (current != search) {
                return;
            }
            for (Doorbell bell : Doorbells.onLan()) {
                listener.onSearched(bell.gid, "");
            }
            listener.onSearchFinish();
        }, 500);
        return 0;
    }

    public void stop() {
        search++;
    }

    public void release() {
        search++;
    }
}
