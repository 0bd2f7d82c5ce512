package me.core.app.im.event;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class ConferenceCancelResponseEvent {
	private DTRestCallBase mResponse;

	public void setResponse(DTRestCallBase response) {
		mResponse = response;
	}

	public DTRestCallBase getResponse() {
		return mResponse;
	}
}
