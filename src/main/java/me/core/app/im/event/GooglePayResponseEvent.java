package me.core.app.im.event;

import me.core.app.im.datatype.DTGPDeliverPurchaseResponse;

public class GooglePayResponseEvent {
	private DTGPDeliverPurchaseResponse mResponse;

	public GooglePayResponseEvent(DTGPDeliverPurchaseResponse response) {
		mResponse = response;
	}

	public DTGPDeliverPurchaseResponse getResponse() {
		return mResponse;
	}
}
