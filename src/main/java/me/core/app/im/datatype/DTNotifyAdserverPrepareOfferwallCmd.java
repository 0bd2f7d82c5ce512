package me.core.app.im.datatype;

public class DTNotifyAdserverPrepareOfferwallCmd extends AdServerRequestCommonCmd {
	public String adprovider_ids;
	public String json;
}
