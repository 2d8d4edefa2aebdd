/*
 * Lays out the time sync record filled by DeviceManager.syncTime: a format byte, three zone bytes,
 * then four little-endian ints. Only 20 of the 40 allocated bytes are written; array() returns all
 * 40, and the rest are zero.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TimeSyncPacket {
    public byte timeFormat;
    public byte [] zoneBytes;
    int timeInterval;
    int dstOffset;
    int epochSeconds;
    int millis;

    public TimeSyncPacket() {
        zoneBytes = new byte[3];
    }

    public byte[] toBytes(){
        ByteBuffer buffer = ByteBuffer.allocate(40);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(timeFormat);
        buffer.put(zoneBytes);
        buffer.putInt(timeInterval);
        buffer.putInt(dstOffset);
        buffer.putInt(epochSeconds);
        buffer.putInt(millis);
        return buffer.array();
    }
}
