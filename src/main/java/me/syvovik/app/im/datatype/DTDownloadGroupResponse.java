package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTDownloadGroupResponse extends DTRestCallBase {
	public long groupID;
	public ArrayList<Long> childUsers;
	public long groupOwnerId;
	public boolean memberAddUserDisabled;
	public int verCode;

	@Override
	public String toString() {
		return super.toString() + " groupID=" + groupID + " childUsers=" + childUsers +
				" groupOwnerId=" + groupOwnerId + " memberAddUserDisabled=" + memberAddUserDisabled +
				" verCode=" + verCode;
	}
}
