package stream;

import android.content.Context;

import java.util.HashMap;

import app.protocol.DeviceManager;
import app.protocol.DeviceResultCallback;

/**
 * Switches a bell's video stream mode (option 0 to 2 of the mode list).
 */
public class StreamSwitcher {

    public void switchStream(Context context, int position, HashMap<String, Object> deviceInfo, DeviceResultCallback callback) {
        DeviceManager.getInstance(context).switchStreamMode(position, deviceInfo, callback);
    }
}
