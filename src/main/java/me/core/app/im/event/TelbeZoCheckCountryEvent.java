package me.core.app.im.event;

public class TelbeZoCheckCountryEvent {
	private String mIsoCountryCode;
	private boolean mSupport;

	public void setIsoCountryCode(String isoCountryCode) {
		mIsoCountryCode = isoCountryCode;
	}

	public String getIsoCountryCode() {
		return mIsoCountryCode;
	}

	public void setSupport(boolean support) {
		mSupport = support;
	}

	public boolean isSupport() {
		return mSupport;
	}
}
