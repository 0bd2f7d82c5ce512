/*
 * Builds the request for adding a coupon. The constructor keeps the command cast to its coupon
 * type. encode then takes the parent's base request, names the billing endpoint and its tag, and
 * appends six ampersand-prefixed fields from that command as the parameter string.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTCouponCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class AddCouponEncoder extends RestCallEncoder {
	/**
	 * Set once in the constructor. A command of any other type throws ClassCastException at
	 * construction, before encode runs.
	 */
	public DTCouponCmd couponCmd;

	public AddCouponEncoder(DTRestCallBase aRestCallBase) {
		super(aRestCallBase);
		couponCmd = (DTCouponCmd) aRestCallBase;
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCall = super.encode();
		restCall.setApiName("billing/addNewcoupon");
		restCall.setCommandTag(2200);
		// Each value is appended as given, so a null object field becomes the text null.
		StringBuffer sb = new StringBuffer();
		sb.append("&userId=");
		sb.append(couponCmd.userId);
		sb.append("&type=");
		sb.append(couponCmd.type);
		sb.append("&probJson=");
		sb.append(couponCmd.probJson);
		sb.append("&deviceId=");
		sb.append(couponCmd.deviceId);
		sb.append("&version=");
		sb.append(couponCmd.version);
		sb.append("&isocounty=");
		sb.append(couponCmd.isocounty);

		TZLog.d("GetCouponEncoder", sb.toString());
		restCall.setApiParams(sb.toString());
		return restCall;
	}

}
