package app.device;

/**
 * Told which entry of an option dialog was picked.
 */
public interface RecordInfo {
    void onSelected(int selection);
}
