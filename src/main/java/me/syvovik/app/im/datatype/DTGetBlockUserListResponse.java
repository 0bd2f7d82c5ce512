package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetBlockUserListResponse extends DTRestCallBase {
	public ArrayList<Long> blockUserList = new ArrayList<>();
	public long blockUserListVersionCode;

	@Override
	public String toString() {
		return super.toString() + " blockUserList=" + blockUserList +
				" blockUserListVersionCode=" + blockUserListVersionCode;
	}
}
