package me.syvovik.app.im.datatype;

public class DTSuperOfferwallInfoType {
	public String md5Name;
	public float conversationRate;
	public int adproviderId;
}
