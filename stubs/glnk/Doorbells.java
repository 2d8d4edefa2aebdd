package glnk;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the doorbells and the P2P cloud behind the glnk SDK: the simulated bells, seeded
 * from doorbells.txt beside this file, and the push server their cloud reports. Every SDK
 * callback is posted to the main looper, so it arrives after the call that caused it returns.
 */
public class Doorbells {
    private static final Map<String, Doorbell> bells = new LinkedHashMap<>();
    public static String pushHost;
    public static int pushPort;

    static {
        reset();
    }

    /**
     * Back to the seeded bells.
     */
    public static synchronized void reset() {
        bells.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Doorbells.class.getResourceAsStream("/glnk/doorbells.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f[0].equals("bell")) {
                    bells.put(f[1], new Doorbell(f[1], f[2], f[3], f[4], f[5], f[6], Integer.parseInt(f[7]), f[8]));
                } else if (f[0].equals("push")) {
                    pushHost = f[1];
                    pushPort = Integer.parseInt(f[2]);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("doorbells.txt", e);
        }
    }

    /**
     * The bell with this gid, or null for an unknown gid.
     */
    public static synchronized Doorbell get(String gid) {
        return bells.get(gid);
    }

    /**
     * The bell is switched on or off or moves network (lan, wan, off); the P2P client reports it.
     */
    public static void setNetwork(String gid, String network) {
        get(gid).network = network;
        glnk.client.GlnkClient.getInstance().statusChanged(gid);
    }

    public static synchronized List<Doorbell> onLan() {
        List<Doorbell> result = new ArrayList<>();
        for (Doorbell bell : bells.values()) {
            if (bell.onLan()) {
                result.add(bell);
            }
        }
        return result;
    }

    public static void post(Runnable callback) {
        postDelayed(callback, 0);
    }

    public static void postDelayed(Runnable callback, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, delayMillis);
    }
}
