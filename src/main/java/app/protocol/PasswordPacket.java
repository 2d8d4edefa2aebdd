/*
 * Packs password, sessionKey and reserved back to back into a 66-byte buffer. array() returns the
 * whole backing array, so any unused trailing bytes stay zero.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PasswordPacket {
    public byte [] password;
    public byte [] sessionKey;
    public byte [] reserved;

    public PasswordPacket() {
        this.password = new byte[32];
        this.sessionKey = new byte[32];
        this.reserved = new byte[2];
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(66);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(password);
        buffer.put(sessionKey);
        buffer.put(reserved);
        return buffer.array();
    }
}
