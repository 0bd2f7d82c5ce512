package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGroupInviteCmd extends DTRestCallBase {
	public long elraniaId;
	public String displayName;
	public int type;
	public int countryCode;
	public String timeZone;
}
