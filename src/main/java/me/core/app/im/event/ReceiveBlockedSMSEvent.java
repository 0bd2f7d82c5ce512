package me.core.app.im.event;

import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;

public class ReceiveBlockedSMSEvent {
	public static final int EVENT_TYPE_UPDATE = 0;
	public static final int EVENT_TYPE_RETRIEVE = 1;

	private int mEventType;
	private DtSmsToAppMessage mRetrievingSms;

	public void setEventType(int eventType) {
		mEventType = eventType;
	}

	public int getEventType() {
		return mEventType;
	}

	public void setRetrievingSms(DtSmsToAppMessage retrievingSms) {
		mRetrievingSms = retrievingSms;
	}

	public DtSmsToAppMessage getRetrievingSms() {
		return mRetrievingSms;
	}
}
