package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTTelbeZoGetChargeHistoryCmd extends DTRestCallBase {
	public String deviceId;
	public int statusType;
}
