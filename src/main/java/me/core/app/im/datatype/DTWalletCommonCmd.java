package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTWalletCommonCmd extends DTRestCallBase {
	public String userId;
	public String deviceId;
	public String version;
	public String isoCC;
	public String ipCC;
}
