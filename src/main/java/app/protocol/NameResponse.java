/*
 * Parses a name reply. It skips two bytes, reads bytes 2 and 3 as major and minor, and only when
 * they are 6 and 0 takes bytes 4 to 8 as text in the platform charset.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class NameResponse {
    private String text;
    private byte major;
    private byte minor;

    /**
     * Any exception is printed and swallowed, and text stays null. Data shorter than four bytes
     * underflows. Data of 4 to 8 bytes gives text padded with zero chars.
     */
    public NameResponse(byte[] data) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            // 跳过前两个字节
            byteBuffer.get();
            byteBuffer.get();

            // 获取major和minor字节
            major = byteBuffer.get();
            minor = byteBuffer.get();

            // 检查major和minor是否为指定值
            if (major == 6 && minor == 0) {
                // 截取5个byte的data作为对象的对应值
                text = new String(Arrays.copyOfRange(data, 4, 9));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Getter方法，用于获取对象的值
    public String getText() {
        return text;
    }
}
