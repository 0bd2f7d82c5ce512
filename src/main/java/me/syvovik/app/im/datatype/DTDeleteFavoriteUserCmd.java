package me.syvovik.app.im.datatype;

public class DTDeleteFavoriteUserCmd extends DTRestCallBase {
	public long mUserId;

	@Override
	public String toString() {
		return super.toString() + " mUserId=" + mUserId;
	}
}
