package me.core.app.im.event;

import me.core.app.im.datatype.DTConferenceCallModifyResponse;

public class ConferenceModifyResponseEvent {
	private DTConferenceCallModifyResponse mResponse;

	public void setResponse(DTConferenceCallModifyResponse response) {
		mResponse = response;
	}

	public DTConferenceCallModifyResponse getResponse() {
		return mResponse;
	}
}
