package app.event;

/**
 * Posted on EventBus whenever the P2P client reports a device's online status.
 */
public class DeviceStatusEvent {
    private final String gid;
    private final int status;

    public DeviceStatusEvent(String gid, int status) {
        this.gid = gid;
        this.status = status;
    }

    public String getGid() {
        return gid;
    }

    public int getStatus() {
        return status;
    }
}
