package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class SendToInviteeParam {
	public int inviteType;
	public String inviteKey;
	public ArrayList<String> inviteeList;
	public int inviteCount;
	public boolean needBonus;
	public String inviteUrl;
}
