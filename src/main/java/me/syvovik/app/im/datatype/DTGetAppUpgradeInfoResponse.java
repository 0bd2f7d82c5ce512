package me.syvovik.app.im.datatype;

public class DTGetAppUpgradeInfoResponse extends DTRestCallBase {
	public int actionType;
	public String downloadUrl;
	public String webUrl;

	@Override
	public String toString() {
		return super.toString() + " actionType=" + actionType + " downloadUrl=" + downloadUrl + " webUrl=" + webUrl;
	}
}
