package me.core.app.im.event;

import me.syvovik.app.im.datatype.DTGetElraniaProductListResponse;

public class GetElraniaProductListEvent {
	private DTGetElraniaProductListResponse mResponse;

	public void setResponse(DTGetElraniaProductListResponse response) {
		mResponse = response;
	}

	public DTGetElraniaProductListResponse getResponse() {
		return mResponse;
	}
}
