package netevent;

/**
 * Posted when the device network changes.
 */
public class NetworkChangedEvent {
}
