/*
 * Pairs a long user id with an int status code, both fixed by the constructor and exposed through
 * getters.
 */
package me.core.app.im.event;

public class UserPresenceChangedEvent {
    private long userId;
    private int status;

    public UserPresenceChangedEvent(long userId, int status) {
        this.userId = userId;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public long getUserId() {
        return userId;
    }
}
