package me.syvovik.app.im.datatype;

public class DTFriendPresence {
	public String presenceMessage;
	public int presenceStatus;
	public long userId;
	public long loginTime;
	public int profileVersionCode;
	public String nickName;
}
