package me.dt.fasthybrid.exception;

/**
 * A page action the app does not handle.
 */
public class EventRuntimeException extends RuntimeException {
    public EventRuntimeException(String message) {
        super(message);
    }
}
