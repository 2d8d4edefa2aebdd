package app.device;

/**
 * Told which entry of an option dialog was picked.
 */
public interface OnOptionSelectedListener {
    void onSelected(int selection);
}
