package me.core.app.im.event;

import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageStatusChangeEvent {
	private DTMessage mMessage;

	public void setMessage(DTMessage message) {
		mMessage = message;
	}

	public DTMessage getMessage() {
		return mMessage;
	}
}
