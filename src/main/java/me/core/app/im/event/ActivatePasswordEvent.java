package me.core.app.im.event;

import me.syvovik.app.im.datatype.DTActivationResponse;

/**
 * Carries the reply to a password activation, success or failure.
 */
public class ActivatePasswordEvent {
	private DTActivationResponse mResponse;

	public void setResponse(DTActivationResponse response) {
		mResponse = response;
	}

	public DTActivationResponse getResponse() {
		return mResponse;
	}
}
