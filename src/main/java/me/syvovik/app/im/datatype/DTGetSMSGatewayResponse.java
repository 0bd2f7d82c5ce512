package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetSMSGatewayResponse extends DTRestCallBase {
	public ArrayList<SMSGatewayItem> smsGatewayItemList;

	@Override
	public String toString() {
		return super.toString() + " smsGatewayItemList=" + smsGatewayItemList;
	}
}
