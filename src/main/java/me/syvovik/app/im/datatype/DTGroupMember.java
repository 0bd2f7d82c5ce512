package me.syvovik.app.im.datatype;

public class DTGroupMember {
	public String rawId;
	public int rawType;
	public long memberFlag;
	public int memberStatus;
	public String contactName;
	public boolean isSuspend;
	public int memberType;
	public String profileName;
	public long userId;
	public int appLevel;
	public String aliasName;
}
