/*
 * Serializes a channel command into a fixed 44-byte little-endian record: channel, 32 name bytes,
 * flags, type, subType and two extra bytes.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ChannelCommandPacket {
    public int channel;
    public byte [] name;
    public int flags;
    public byte type;
    public byte subType;
    public byte [] extra;

    public ChannelCommandPacket() {
        name = new byte[32];
        extra = new byte[2];
    }

    public byte[] toBytes(){
        ByteBuffer buffer = ByteBuffer.allocate(44);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(channel);
        // Exactly 32 bytes are copied, so name must hold at least 32 of them, or put throws.
        buffer.put(name, 0, 32);
        buffer.putInt(flags);
        buffer.put(type);
        buffer.put(subType);
        buffer.put(extra);
        return buffer.array();
    }
}
