package me.core.app.im.event;

public class TelbeZoDownloadFlatEvent {
	private String mFlatPath;

	public void setFlatPath(String flatPath) {
		mFlatPath = flatPath;
	}
}
