package me.syvovik.app.im.datatype;

public class DTAddFavoriteUserCmd extends DTRestCallBase {
	public long mUserId;

	@Override
	public String toString() {
		return super.toString() + " mUserId=" + mUserId;
	}
}
