package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.SmsTargetPhoneNumber;

public class DTGetSMSGatewayExCmd extends DTRestCallBase {
	public ArrayList<SmsTargetPhoneNumber> targetPhoneNumberList;
	public String fromISOCC;
	public String privatePhoneNumber;
	public int countryCode;
	public int areaCode;
	public int providerId;
	public String packageServiceId;
}
