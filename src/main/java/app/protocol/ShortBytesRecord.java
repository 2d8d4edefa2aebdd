/*
 * Splits a record into a little-endian short code from bytes 0–1 and three extra bytes from bytes
 * 2–4. For example, 34 12 gives code 0x1234. Fewer than five bytes throws
 * BufferUnderflowException.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShortBytesRecord {
    public short code;
    public byte[] extra = new byte[3];

    public ShortBytesRecord(byte[] data) {
        // 使用ByteBuffer来解析byte数组
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);  // 确保字节序为小端序
        // 读取前两个byte作为short类型
        this.code = buffer.getShort();
        // 剩余3个byte
        buffer.get(extra);  // 读取剩余的3个byte
    }
}
