package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetSMSGatewayExResponse extends DTRestCallBase {
	public String fromISOCC;
	public String privatePhoneNumber;
	public ArrayList<SMSGatewayItem> gatewayList;

	@Override
	public String toString() {
		return super.toString() + " fromISOCC=" + fromISOCC + " privatePhoneNumber=" + privatePhoneNumber +
				" gatewayList=" + gatewayList;
	}
}
