/*
 * Decodes an upgrade reply. Five single header bytes (mask bit, length, command, subcommand,
 * result) come first, and bytes 5 to 13 are copied as the payload. toString prints every field.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class UpgradeResponse {
    private byte maskBit;
    public byte length;
    private byte command;
    private byte subCommand;
    public byte result;
    public byte[] payload = new byte[31];

    /**
     * Failures are printed and swallowed. With fewer than five bytes, the fields read so far keep
     * their values, the rest stay 0, and payload stays the 31-byte zero array. Otherwise payload
     * is always nine bytes, zero-padded when data has 5 to 13 bytes.
     */
    public UpgradeResponse(byte[] data) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            maskBit = buffer.get();
            length = buffer.get();
            command = buffer.get();
            subCommand = buffer.get();
            result = buffer.get();
            payload = Arrays.copyOfRange(data, 5, 14);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "_QV_UPGRADE_RES_DATA{" +
                "maskBit=" + maskBit +
                ", length=" + length +
                ", command=" + command +
                ", subCommand=" + subCommand +
                ", result=" + result +
                ", data=" + Arrays.toString(payload)+
                '}';
    }
}
