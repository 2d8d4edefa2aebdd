package app.event;

/**
 * Posted on EventBus when a ringing call has been answered elsewhere, so the call screen closes.
 */
public class AlarmEvent {
}
