package me.core.app.im.event;

import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;

public class OrderPrivatePhoneForUsEvent {
	private DTOrderPrivateNumberResponse mResponseOrder;

	public void setResponseOrder(DTOrderPrivateNumberResponse responseOrder) {
		mResponseOrder = responseOrder;
	}

	public DTOrderPrivateNumberResponse getResponseOrder() {
		return mResponseOrder;
	}
}
