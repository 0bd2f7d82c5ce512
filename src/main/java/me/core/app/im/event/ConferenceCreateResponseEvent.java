package me.core.app.im.event;

import me.core.app.im.datatype.DTConferenceCallCreateResponse;

public class ConferenceCreateResponseEvent {
	private DTConferenceCallCreateResponse mResponse;

	public void setResponse(DTConferenceCallCreateResponse response) {
		mResponse = response;
	}

	public DTConferenceCallCreateResponse getResponse() {
		return mResponse;
	}
}
