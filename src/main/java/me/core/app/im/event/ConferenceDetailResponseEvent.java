package me.core.app.im.event;

import me.core.app.im.datatype.DTConferenceCallDetailResponse;

public class ConferenceDetailResponseEvent {
	private DTConferenceCallDetailResponse mResponse;

	public void setResponse(DTConferenceCallDetailResponse response) {
		mResponse = response;
	}

	public DTConferenceCallDetailResponse getResponse() {
		return mResponse;
	}
}
