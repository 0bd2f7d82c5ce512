package me.syvovik.app.im.datatype;

public class DTDeleteFavoriteUserResponse extends DTRestCallBase {
	public int mVersionCode;

	@Override
	public String toString() {
		return super.toString() + " mVersionCode=" + mVersionCode;
	}
}
