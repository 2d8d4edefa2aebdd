/*
 * Holds four byte-array sections in public fields and joins them in the order head, type, body,
 * tail. Callers may change the fields between construction and serialize.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketBuilder {
    public byte[] head;
    public byte[] type;
    public byte[] body;
    public byte[] tail;

    public PacketBuilder(byte[] head, byte[] type, byte[] body, byte[] tail) {
        this.head = head;
        this.type = type;
        this.body = body;
        this.tail = tail;
    }

    /**
     * Each section is written whole, with no length prefix or separator, so the output length is
     * the sum of the four lengths. A null section throws NullPointerException. Closing a
     * ByteArrayOutputStream has no effect, so toByteArray still returns the written bytes.
     */
    public byte[] serialize() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        dataOutputStream.write(head, 0, head.length);
        dataOutputStream.write(type, 0, type.length);
        dataOutputStream.write(body, 0, body.length);
        dataOutputStream.write(tail, 0, tail.length);

        byteArrayOutputStream.close();
        dataOutputStream.close();

        return byteArrayOutputStream.toByteArray();
    }
}
