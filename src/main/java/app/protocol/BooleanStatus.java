/*
 * Reads a flag from byte index 3 of the data, and only the value 1 counts as enabled.
 */
package app.protocol;

public class BooleanStatus {
    private byte enabled;

    public BooleanStatus(byte[] data) {
        enabled = data[3];
    }

    public boolean isEnabled() {
        return enabled == 1;
    }
}
