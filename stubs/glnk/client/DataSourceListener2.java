package glnk.client;

/**
 * Stand-in for the glnk SDK's control channel listener; every callback does nothing unless
 * overridden.
 */
public class DataSourceListener2 {
    public void onConnected(int mode, String ip, int port) {
    }

    public void onDisconnected(int code) {
    }

    public void onPermision(int code) {
    }

    public void onAuthorized(int result) {
    }

    public void onIOCtrl(int cmd, byte[] data) {
    }

    public void onIOCtrlByManu(byte[] data) {
    }
}
