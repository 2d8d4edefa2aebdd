package listener;

/**
 * Told after each change of an adapter's selection: the row that changed and the whole selection.
 */
public interface SelectionListener {
    void onSelectionChanged(int position, Object selection);
}
