package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTDownloadProfileCmd extends DTRestCallBase {
	public long userID;
	public int requestVer;
	public long taskID;
	public int profileFlag;

	@Override
	public String toString() {
		return super.toString() + " userID=" + userID + " requestVer=" + requestVer + " taskID=" + taskID
				+ " profileFlag=" + profileFlag;
	}
}
