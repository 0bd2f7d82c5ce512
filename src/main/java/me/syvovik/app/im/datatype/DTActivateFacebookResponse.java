package me.syvovik.app.im.datatype;

public class DTActivateFacebookResponse extends DTRestCallBase {
	public long userID;

	@Override
	public String toString() {
		return super.toString() + " userID=" + userID;
	}
}
