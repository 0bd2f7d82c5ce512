package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTVerifyAccessCodeCmd extends DTRestCallBase {
	public String json;
	public int type;
	public int accessCode;
	public long userId;

	public static String toJsonRep(String key, String value, int countryCode) {
		return DTRecoverPasswordCmd.toJsonRep(key, value, countryCode);
	}
}
