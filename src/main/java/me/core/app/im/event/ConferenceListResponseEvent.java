package me.core.app.im.event;

import me.core.app.im.datatype.DTConferenceCallListResponse;

public class ConferenceListResponseEvent {
	private DTConferenceCallListResponse mResponse;

	public void setResponse(DTConferenceCallListResponse response) {
		mResponse = response;
	}

	public DTConferenceCallListResponse getResponse() {
		return mResponse;
	}
}
