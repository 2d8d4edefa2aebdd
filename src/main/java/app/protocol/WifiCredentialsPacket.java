/*
 * Packs a network name and password into a fixed 99-byte message. It has three header bytes (type
 * 1, length 0x63, which equals 99, and version 1), then the name in a 32-byte field and the
 * password in a 64-byte field.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WifiCredentialsPacket {
    private byte msgType = 0x01;     // Byte
    private byte msgLength = 0x63;   // Byte
    private byte msgVersion = 0x01;  // Byte
    private byte[] ssid = new byte[32]; // str
    private byte[] password = new byte[64]; // str

    // 构造函数，接收用户名和密码字符串
    public WifiCredentialsPacket(String name, String pwd) {
        // 将字符串转为字节数组
        byte[] nameBytes = name.getBytes();  // 默认使用平台的字符编码
        // Strings use the platform default charset. Longer text is cut at 32 or 64 bytes, possibly
        // in the middle of a character, and shorter text leaves the rest of the field zero. A null
        // name or pwd throws.
        System.arraycopy(nameBytes, 0, ssid, 0,
                nameBytes.length < 32 ? nameBytes.length : 32);

        // 同样，转换密码
        byte[] pwdBytes = pwd.getBytes();
        System.arraycopy(pwdBytes, 0, password, 0,
                pwdBytes.length < 64 ? pwdBytes.length : 64);
    }

    // 将数据封装为字节数组
    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(99);  // 1 + 1 + 1 + 32 + 64 = 99字节
        // Only single bytes and byte arrays are put, so the byte order changes nothing here.
        buffer.order(ByteOrder.LITTLE_ENDIAN);  // 小端序

        buffer.put(msgType);
        buffer.put(msgLength);
        buffer.put(msgVersion);
        buffer.put(ssid);
        buffer.put(password);

        // The backing array is returned directly and is always exactly 99 bytes.
        return buffer.array();  // 返回字节数组
    }
}
