package me.core.app.im.event;

import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageReceivedEvent {
	private DTMessage mMsg;

	public void setMsg(DTMessage msg) {
		mMsg = msg;
	}

	public DTMessage getMsg() {
		return mMsg;
	}
}
