/*
 * Tracks one call participant by id with a mutable state from the nested enum; state stays null
 * until setState is called.
 */
package me.core.app.im.call;

public class CallParticipant {

    public CallParticipantState state;

    public long participantId;

    public CallParticipant(long participantId) {
        this.participantId = participantId;
    }

    public CallParticipantState getState() {
        return state;
    }

    public long getParticipantId() {
        return participantId;
    }

    public void setState(CallParticipantState state) {
        this.state = state;
    }

    public enum CallParticipantState {
        INIT, CALLING, BUSY, INCALL;
    }
}
