/*
 * Posts a result to a Handler, storing the first extra argument in the message bundle under
 * "result".
 */
package app.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

public class MessageUtil {

    public static void sendResult(Handler handler, int what, Object... values) {
        Message msg = Message.obtain();
        // With no values an empty message is sent. Values after the first are ignored, and the
        // first must be Serializable or the cast throws.
        if (null == values || values.length <= 0) {
            handler.sendEmptyMessage(what);
        } else {
            Bundle data = new Bundle();
            data.putSerializable("result", (Serializable) values[0]);
            msg.setData(data);
            msg.what = what;
            handler.sendMessage(msg);
        }
    }
}
