package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTValidateRewardInviteCodeResponse extends DTRestCallBase {
	public int type;
	public String Code;
	public int CodeType;
	public String InviterUserId;
	public String InviterElraniaId;
	public String InviterDisplayName;
	public int InviterBonus;
	public int InviteeBonus;
	public String InviteeUserId;
	public int ActiveType;
	public String ActiveInfo;
	public int isOpen;
}
