package netevent;

/**
 * Posted when the connection to the server is lost.
 */
public class DisconnectedEvent {
}
