package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTBlockUserResponse extends DTRestCallBase {
	public long friendUserId;
	public int newVersionFlg;
	public long blockListVersion;

	@Override
	public String toString() {
		return super.toString() + " friendUserId=" + friendUserId + " newVersionFlg=" + newVersionFlg
				+ " blockListVersion=" + blockListVersion;
	}
}
