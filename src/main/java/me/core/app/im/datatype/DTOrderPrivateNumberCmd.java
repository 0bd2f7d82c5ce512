package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTOrderPrivateNumberCmd extends DTRestCallBase {
	public int countryCode;
	public int areaCode;
	public String phoneNumber;
	public int payFlag;
	public int phoneType;
	public int payYears;
	public String providerId;
	public int specialNumberType;
	public String packageServiceId;
	public String coupon;
	public String simCC;
	public boolean isSimulator;

	@Override
	public String toString() {
		return super.toString() + " countryCode=" + countryCode + " areaCode=" + areaCode
				+ " phoneNumber=" + phoneNumber + " payFlag=" + payFlag + " phoneType=" + phoneType
				+ " payYears=" + payYears + " providerId=" + providerId
				+ " specialNumberType=" + specialNumberType + " packageServiceId=" + packageServiceId
				+ " coupon=" + coupon + " simCC=" + simCC + " isSimulator=" + isSimulator;
	}
}
