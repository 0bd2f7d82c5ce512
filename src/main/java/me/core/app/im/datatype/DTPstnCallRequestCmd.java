package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.PstnPhoneNumber;

public class DTPstnCallRequestCmd extends DTRestCallBase {
	public long callerId;
	public int preferredPid;
	public int callerESId;
	public int callerESCloudId;
	public int callType;
	public PstnPhoneNumber targetPhoneNumber;
	public PstnPhoneNumber callerPhoneNumber;
	public int isAnonymousCall;
	public int pgId;
	public int fromCountryCode;
}
