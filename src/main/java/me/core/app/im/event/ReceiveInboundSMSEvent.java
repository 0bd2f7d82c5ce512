package me.core.app.im.event;

import me.syvovik.app.im.datatype.message.DTMessage;

public class ReceiveInboundSMSEvent {
	private DTMessage mMessage;

	public ReceiveInboundSMSEvent(DTMessage message) {
		mMessage = message;
	}

	public DTMessage getMessage() {
		return mMessage;
	}
}
