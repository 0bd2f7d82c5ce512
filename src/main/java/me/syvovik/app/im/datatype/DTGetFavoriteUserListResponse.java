package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetFavoriteUserListResponse extends DTRestCallBase {
	public ArrayList<Long> mFavoriteUserList;
	public int mVersionCode;

	@Override
	public String toString() {
		return super.toString() + " mFavoriteUserList=" + mFavoriteUserList + " mVersionCode=" + mVersionCode;
	}
}
