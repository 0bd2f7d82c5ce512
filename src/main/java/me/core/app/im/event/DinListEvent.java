package me.core.app.im.event;

import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse;

/**
 * The dial-in numbers offered by the server.
 */
public class DinListEvent {
	private DTRequestDialInNumberResponse mResponse;

	public void setResponse(DTRequestDialInNumberResponse response) {
		mResponse = response;
	}

	public DTRequestDialInNumberResponse getResponse() {
		return mResponse;
	}
}
