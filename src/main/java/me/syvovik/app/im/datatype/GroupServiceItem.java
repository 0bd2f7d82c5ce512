package me.syvovik.app.im.datatype;

public class GroupServiceItem {
	public int groupServiceType;
	public long agentId;
}
