package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTQueryRtcServerListCmd extends DTRestCallBase {
	public String isoCountryCode;
	public String countryState;
	public int sessionType;
	public long targetSession;
}
