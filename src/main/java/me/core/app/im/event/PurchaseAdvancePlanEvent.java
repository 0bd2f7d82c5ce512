package me.core.app.im.event;

public class PurchaseAdvancePlanEvent {
	private int mErrorCode;

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
