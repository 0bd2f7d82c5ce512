package me.core.app.im.datatype;

public class DTGetAdOfferwallCmd extends AdServerRequestCommonCmd {
	public String json;
}
