package me.core.app.im.event;

public class GetSMSGatewayEvent {
	private boolean mSuccess;

	public GetSMSGatewayEvent(boolean success) {
		mSuccess = success;
	}

	public boolean isSuccess() {
		return mSuccess;
	}
}
