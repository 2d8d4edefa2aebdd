package glnk.client;

import glnk.Doorbell;
import glnk.Doorbells;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the glnk SDK's control channel to one doorbell. start() connects to the simulated
 * bell: an unknown gid disconnects with -3 (bad gid), a powered-off bell never answers, a wrong
 * password authorises with 2, the right one with 1. Each command sent after that is answered by
 * the bell. Nothing arrives after stop or release.
 */
public class GlnkChannel {
    public static final int BAD_GID = -3;
    private final DataSourceListener2 listener;
    private String gid;
    private String user;
    private String password;
    private Doorbell bell;
    private volatile boolean open;
    private volatile boolean authorized;

    public GlnkChannel(DataSourceListener2 listener) {
        this.listener = listener;
    }

    public void setMetaData(byte[] gid, byte[] user, byte[] password, int channel, int a, int b) {
        this.gid = new String(gid, StandardCharsets.UTF_8);
        this.user = new String(user, StandardCharsets.UTF_8);
        this.password = new String(password, StandardCharsets.UTF_8);
    }

    public void setModeChangeable(boolean changeable) {
    }

    public int start() {
        open = true;
        bell = Doorbells.get(gid);
        post(() -> {
            if (bell == null) {
                listener.onDisconnected(BAD_GID);
                return;
            }
            if (!bell.poweredOn()) {
                return;
            }
            listener.onConnected(bell.onLan() ? 1 : 2, "", 0);
            listener.onPermision(3);
            authorized = bell.user.equals(user) && bell.password.equals(password);
            listener.onAuthorized(authorized ? 1 : 2);
        });
        return 0;
    }

    public void stop() {
        open = false;
    }

    public void release() {
        open = false;
    }

    public int sendManuData(byte[] data) {
        if (!authorized) {
            return -1;
        }
        byte[] reply = bell.answerManu(data);
        post(() -> listener.onIOCtrlByManu(reply));
        return 0;
    }

    public int sendData(int cmd, byte[] data) {
        if (!authorized) {
            return -1;
        }
        byte[] reply = bell.answerIoCtrl(cmd, data);
        post(() -> listener.onIOCtrl(Doorbell.replyCommand(cmd), reply));
        return 0;
    }

    private void post(Runnable callback) {
        Doorbells.post(() -> {
            if (open) {
                callback.run();
            }
        });
    }
}
