/*
 * Keeps the little-endian short in bytes 0–1 as value. It also reads bytes 2–3, so data of fewer
 * than four bytes throws.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShortTrailer {
    public short value;

    public ShortTrailer(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        value = byteBuffer.getShort();
        byteBuffer.getShort();
    }

}
