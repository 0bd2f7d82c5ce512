package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTGroupMember;

public class DTGroupCreateRequestMessage extends DTGroupBaseMessage {
	public String groupName;
	public String ownerName;
	public int ownerLanguage;
	public ArrayList<DTGroupMember> memberList;
	public String ownerPrivatePhoneNumber;
	public int ownerPnCC;
	public int ownerPnDestCode;
	public long ownerPnRemain;

	public DTGroupCreateRequestMessage() {
		super(8193);
	}
}
