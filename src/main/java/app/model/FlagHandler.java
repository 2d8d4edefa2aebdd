/*
 * onStateChanged is empty here; only an override acts on the flag.
 */
package app.model;

public class FlagHandler {
    public void onStateChanged(boolean talkStartFlag) {
    }
}
