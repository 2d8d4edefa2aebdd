/*
 * Builds the four-byte upgrade control frame sent by DeviceManager.upgrade. subCmd is the only
 * byte varied there: 1 starts the upgrade and 2 queries its status.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UpgradeRequest {
    private byte version;
    public byte mode;
    private byte cmd;
    public byte subCmd;

    public UpgradeRequest() {
        this.version = 1;
        this.mode = 4;
        this.cmd = 5;
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(version);
        buffer.put(mode);
        buffer.put(cmd);
        buffer.put(subCmd);
        return buffer.array();
    }
}
