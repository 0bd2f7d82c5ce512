package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetRewardInvitationResponse extends DTRestCallBase {
	public String InvitationCode;
	public int Type;
	public String UserId;

	@Override
	public String toString() {
		return super.toString() + " InvitationCode=" + InvitationCode + " Type=" + Type + " UserId=" + UserId;
	}
}
