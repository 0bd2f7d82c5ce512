package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetFollowListInfoResponse extends DTRestCallBase {
	public ArrayList<DTFollowerInfo> followList;
	public int followListVersion;

	@Override
	public String toString() {
		return super.toString() + " followList=" + followList + " followListVersion=" + followListVersion;
	}
}
