package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRegisterCmd extends DTRestCallBase {
	public int osType;
	public String deviceModel;
	public String deviceOSVer;
	public String deviceName;
	public int countryCode;
	public String clientInfo;
	public String localPhoneNumber;
	public int areaCode;
	public String wholephoneNum;
	public int reaskActiveCode;
	public int howToGetAccessCode;
	public int isLocalPhone;
	public int isZeroFeeActivationSuppted;
	public int actionType;
	public int activeCodeLanguage;
	public String simCC;
	public boolean isSimulator;
	public int isRooted;

	@Override
	public String toString() {
		return super.toString() + " osType=" + osType + " deviceModel=" + deviceModel
				+ " deviceOSVer=" + deviceOSVer + " deviceName=" + deviceName
				+ " countryCode=" + countryCode + " clientInfo=" + clientInfo
				+ " localPhoneNumber=" + localPhoneNumber + " areaCode=" + areaCode
				+ " wholephoneNum=" + wholephoneNum + " reaskActiveCode=" + reaskActiveCode
				+ " howToGetAccessCode=" + howToGetAccessCode + " isLocalPhone=" + isLocalPhone
				+ " isZeroFeeActivationSuppted=" + isZeroFeeActivationSuppted + " actionType=" + actionType
				+ " activeCodeLanguage=" + activeCodeLanguage + " simCC=" + simCC
				+ " isSimulator=" + isSimulator + " isRooted=" + isRooted;
	}
}
