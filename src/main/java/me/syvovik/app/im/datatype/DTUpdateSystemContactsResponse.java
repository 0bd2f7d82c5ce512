package me.syvovik.app.im.datatype;

public class DTUpdateSystemContactsResponse extends DTRestCallBase {
	public int friendListVersionCode;

	@Override
	public String toString() {
		return super.toString() + " friendListVersionCode=" + friendListVersionCode;
	}
}
