package me.core.app.im.event;

import me.core.app.im.call.CallRateInfo;

public class QueryCallRateEvent {
	private CallRateInfo mRate;

	public void setRate(CallRateInfo rate) {
		mRate = rate;
	}

	public CallRateInfo getRate() {
		return mRate;
	}
}
