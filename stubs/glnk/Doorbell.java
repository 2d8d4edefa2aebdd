package glnk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for a real doorbell (part of the glnk SDK stand-in): the state of one simulated bell,
 * and its answers to the manufacturer frames and IO-control commands the app sends.
 */
public class Doorbell {
    public final String gid;
    /** lan, wan (cloud only) or off (powered off). */
    public String network;
    public final int recordingSeconds;
    public String user;
    public String password;
    public int streamMode;
    public String wifiSsid = "";
    public String wifiPassword = "";
    public String customCode;
    public String firmware;
    public String latestFirmware;
    /** Upgrade progress in percent, or -1 when no upgrade runs. */
    public int upgradeProgress = -1;
    public int clockEpochSeconds;
    public int clockZoneMinutes;
    public int unlockCount;
    public int lastLock = -1;
    public boolean talking;

    public Doorbell(String gid, String user, String password, String network, String firmware,
                    String latestFirmware, int recordingSeconds, String customCode) {
        this.gid = gid;
        this.user = user;
        this.password = password;
        this.network = network;
        this.firmware = firmware;
        this.latestFirmware = latestFirmware;
        this.recordingSeconds = recordingSeconds;
        this.customCode = customCode;
    }

    public boolean onLan() {
        return network.equals("lan");
    }

    public boolean poweredOn() {
        return !network.equals("off");
    }

    /**
     * Answer to a manufacturer frame: [01, length, command, sub-command or value, payload...].
     */
    public synchronized byte[] answerManu(byte[] frame) {
        switch (frame[2]) {
            case 0x01: // Wi-Fi credentials: SSID[32], password[64]
                wifiSsid = text(frame, 3, 32);
                wifiPassword = text(frame, 35, 64);
                return new byte[]{1, 4, 1, 1};
            case 0x03: // stream mode query
                return new byte[]{1, 4, 3, (byte) streamMode};
            case 0x04: // stream mode switch
                streamMode = frame[3];
                return new byte[]{1, 5, 4, (byte) streamMode, 1};
            case 0x05: // firmware upgrade: 1 start, 2 status
                return answerUpgrade(frame[3]);
            case 0x06: // customer code
                byte[] reply = Arrays.copyOf(new byte[]{1, 9, 6, 0}, 9);
                System.arraycopy(customCode.getBytes(StandardCharsets.US_ASCII), 0, reply, 4, 5);
                return reply;
            default:
                return new byte[]{1, 4, frame[2], (byte) 0xFF};
        }
    }

    private byte[] answerUpgrade(byte sub) {
        byte[] reply = new byte[14];
        reply[0] = 1;
        reply[1] = 14;
        reply[2] = 5;
        reply[3] = sub;
        if (sub == 1) {
            if (upgradeProgress >= 0) {
                reply[4] = 2; // already upgrading
            } else if (latestFirmware.compareTo(firmware) > 0) {
                upgradeProgress = 0;
                reply[4] = 0; // accepted
            } else {
                reply[4] = 1; // nothing newer: failed
            }
        } else if (upgradeProgress < 0) {
            reply[4] = 5; // normal, with the running version
            System.arraycopy(firmware.getBytes(StandardCharsets.US_ASCII), 0, reply, 5, 9);
        } else if (upgradeProgress >= 100) {
            firmware = latestFirmware;
            upgradeProgress = -1;
            reply[4] = 4; // done
        } else {
            reply[4] = 0; // in progress
            reply[5] = (byte) upgradeProgress;
            upgradeProgress += 25;
        }
        return reply;
    }

    /**
     * IO-control reply command for a request command.
     */
    public static int replyCommand(int cmd) {
        return cmd + 1;
    }

    /**
     * Answer to an IO-control command (all fields little-endian).
     */
    public synchronized byte[] answerIoCtrl(int cmd, byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        switch (cmd) {
            case 0x01D5: // versions
                return ("{\"AppCom\":\"" + firmware + "\",\"SolCom\":\"" + firmware
                        + "\",\"ReleaseTime\":\"2026-12-01\",\"HDVersion\":\"" + latestFirmware + "\"}")
                        .getBytes(StandardCharsets.US_ASCII);
            case 0x01DD: // password: old[16], new[16]
                boolean match = password.equals(text(data, 0, 16));
                if (match) {
                    password = text(data, 16, 16);
                }
                return shortReply(match ? 1 : 0, 4);
            case 0x03EF: // clock: format, zone[3], offset, dst, epoch seconds, millis
                clockZoneMinutes = in.getInt(4);
                clockEpochSeconds = in.getInt(12);
                return shortReply(1, 5);
            case 0x01A9: // unlock: channel, pin[32], flags, lock index, sub type
                boolean right = password.equals(text(data, 4, 32));
                if (right) {
                    unlockCount++;
                    lastLock = data[40];
                }
                return shortReply(right ? 1 : 0, 4);
            default:
                return shortReply(0, 4);
        }
    }

    private static byte[] shortReply(int value, int length) {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) value).array();
    }

    private static String text(byte[] data, int offset, int length) {
        int end = offset;
        while (end < offset + length && end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }
}
