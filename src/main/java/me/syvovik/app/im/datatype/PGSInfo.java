package me.syvovik.app.im.datatype;

public class PGSInfo {
	public String agentId;
	public java.util.ArrayList<String> sipProviderList = new java.util.ArrayList<>();
}
