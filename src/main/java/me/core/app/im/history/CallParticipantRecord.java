package me.core.app.im.history;

import java.io.Serializable;

/** One member's time in a group call, stored per call session. */
public class CallParticipantRecord implements Serializable {
	private final String userId;
	private final String callSessionId;
	private final long joinCallTime;
	private final long leaveCallTime;
	private final int actionType;

	public CallParticipantRecord(String userId, String callSessionId, long joinCallTime, long leaveCallTime, int actionType) {
		this.userId = userId;
		this.callSessionId = callSessionId;
		this.joinCallTime = joinCallTime;
		this.leaveCallTime = leaveCallTime;
		this.actionType = actionType;
	}

	public String getUserId() { return userId; }
	public String getCallSessionid() { return callSessionId; }
	public long getJoinCallTime() { return joinCallTime; }
	public long getLeaveCallTime() { return leaveCallTime; }
	public int getAcitonType() { return actionType; }
}
