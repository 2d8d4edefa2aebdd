package app.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state: the online status the P2P client last reported per gid, the orientation of
 * the live view (1 landscape, 0 portrait) and the gid of the last incoming call.
 */
public class AppConfig {
    private static final Map<String, Integer> deviceStatus = new HashMap<>();
    public static int landscape;
    public static String currentGid;

    public static synchronized void updateDeviceStatus(String gid, int status) {
        deviceStatus.put(gid, status);
    }

    /**
     * 0 (offline) until the client has reported the gid.
     */
    public static synchronized int getDeviceStatus(String gid) {
        Integer status = deviceStatus.get(gid);
        return status == null ? 0 : status;
    }
}
