/*
 * Builds two fixed command packets through PacketBuilder. Each packet is a head byte 0x01, a type
 * byte, a body byte and a tail. One packet sets the stream mode, with a tail chosen by the mode,
 * and the other queries it.
 */
package app.packet;

import java.io.IOException;

public class CommandPackets {

    public static byte[] createStreamModePacket(int mode) throws IOException {
        byte[] head = {0x01};
        byte[] type = {0x05};
        byte[] body = {0x04};
        byte[] tail = null;

        // Mode 1 gives 01 05 04 02 00. Any mode other than 0, 1 or 2 leaves tail null, and
        // serialize throws NullPointerException.
        switch (mode) {
            case 0:
                tail = new byte[]{0x00, 0x00};
                break;
            case 1:
                tail = new byte[]{0x02, 0x00};
                break;
            case 2:
                tail = new byte[]{0x01, 0x00};
                break;
        }

        PacketBuilder packetBuilder = new PacketBuilder(head, type, body, tail);
        return packetBuilder.serialize();
    }

    /**
     * Always the four bytes 01 04 03 00. It is one byte shorter than a mode packet because its
     * tail is a single byte.
     */
    public static byte[] createStreamModeQuery() throws IOException {
        byte[] head = {0x01};
        byte[] type = {0x04};
        byte[] body = {0x03};
        byte[] tail = {0x00};

        PacketBuilder packetBuilder = new PacketBuilder(head, type, body, tail);
        return packetBuilder.serialize();
    }
}
