/*
 * Builds the four-byte request that DeviceSession.init sends through sendManuData to read the
 * customer code. The bytes go out as version, mode, cmd and flag, and only mode can be written
 * from outside.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CustomCodeRequest {
    private byte version;
    public byte mode;
    private byte cmd;
    private byte flag;

    public CustomCodeRequest() {
        this.version = 1;
        this.mode = 4;
        this.cmd = 0x06;
        this.flag = 0;
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(version);
        buffer.put(mode);
        buffer.put(cmd);
        buffer.put(flag);
        return buffer.array();
    }
}
