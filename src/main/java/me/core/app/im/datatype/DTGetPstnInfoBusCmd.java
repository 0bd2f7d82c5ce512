package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetPstnInfoBusCmd extends DTRestCallBase {
	public String networkId;
	public String clientVersion;
}
