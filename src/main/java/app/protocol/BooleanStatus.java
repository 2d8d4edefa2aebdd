package app.protocol;

public class BooleanStatus {
    private byte enabled;

    /**
     * Only byte 3 is kept. Fewer than 4 bytes throws ArrayIndexOutOfBoundsException.
     */
    public BooleanStatus(byte[] data) {
        byte b1 = data[0];
        byte b2 = data[1];
        byte b3 = data[2];
        enabled = data[3];
    }

    public boolean isEnabled() {
        // Any value other than 1 reads as disabled.
        return enabled == 1;
    }
}
