package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTGroupMember;

public class DTGetGroupBaseInfoAckMessage extends DTGroupAckMessage {
	private String groupName;
	private String ownerName;
	private String ownerPrivateNumber;
	private long flag;
	private int status;
	private int logoImageVersion;
	private String smallImageUrl;
	private String bigImageUrl;
	private String backgroundImageUrl;
	private ArrayList<DTGroupMember> memberList;

	public String getGroupName() { return groupName; }
	public String getOwnerName() { return ownerName; }
	public String getOwnerPrivateNumber() { return ownerPrivateNumber; }
	public long getFlag() { return flag; }
	public int getStatus() { return status; }
	public int getLogoImageVersion() { return logoImageVersion; }
	public String getSmallImageUrl() { return smallImageUrl; }
	public String getBigImageUrl() { return bigImageUrl; }
	public String getBackgroundImageUrl() { return backgroundImageUrl; }
	public ArrayList<DTGroupMember> getMemberList() { return memberList; }
}
