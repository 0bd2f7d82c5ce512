package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRegisterEmailCmd extends DTRestCallBase {
	public String email;
	public int countryCode;
	public int osType;
	public String deviceModel;
	public String deviceName;
	public String deviceOSVer;
	public int reaskActiveCode;
	public int activeLanguageId;
	public int showAccessCode;
	public String simCC;
	public boolean isSimulator;
	public int isRooted;
	public String clientInfo;

	@Override
	public String toString() {
		return super.toString() + " email=" + email + " countryCode=" + countryCode
				+ " osType=" + osType + " deviceModel=" + deviceModel + " deviceName=" + deviceName
				+ " deviceOSVer=" + deviceOSVer + " reaskActiveCode=" + reaskActiveCode
				+ " activeLanguageId=" + activeLanguageId + " showAccessCode=" + showAccessCode
				+ " simCC=" + simCC + " isSimulator=" + isSimulator + " isRooted=" + isRooted
				+ " clientInfo=" + clientInfo;
	}
}
