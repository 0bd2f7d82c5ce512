package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGPVerifySubsCmd extends DTRestCallBase {
	public String clientIp;
	public String request;
}
