package me.syvovik.app.im.datatype;

public class DTDownloadProfileResponse extends DTRestCallBase {
	public DTUserProfileInfo profileInfo;

	@Override
	public String toString() {
		return super.toString() + " profileInfo=" + profileInfo;
	}
}
