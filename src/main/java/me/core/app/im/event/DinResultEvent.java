package me.core.app.im.event;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Reply to choosing a dial-in number.
 */
public class DinResultEvent {
	private DTRestCallBase mResponse;

	public void setResponse(DTRestCallBase response) {
		mResponse = response;
	}

	public DTRestCallBase getResponse() {
		return mResponse;
	}
}
