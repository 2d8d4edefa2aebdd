package app.config;

/**
 * Call and channel state shared by screens: an incoming alarm call waiting for the call screen,
 * the gid of a device just added (registered for push by the main tabs), and whether a live view
 * is playing.
 */
public class CallState {
    public static boolean incoming;
    public static String pendingDeviceId;
    public static boolean callActive;

    public static void setChannelState(String gid, int channel, boolean playing) {
        callActive = playing;
    }
}
