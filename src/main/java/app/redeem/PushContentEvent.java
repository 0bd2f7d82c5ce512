package app.redeem;

/**
 * Posted when a push with new redeem content arrived.
 */
public class PushContentEvent {
}
