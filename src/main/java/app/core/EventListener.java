/*
 * Callback that receives an integer event code and an untyped payload.
 */
package app.core;

public interface EventListener {
    void onEvent(int event, Object data);
}
