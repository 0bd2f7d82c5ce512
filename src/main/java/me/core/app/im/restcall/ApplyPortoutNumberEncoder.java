package me.core.app.im.restcall;

import android.net.Uri;
import me.core.app.im.datatype.DTApplyPortoutNumberCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 700: applies to port a private number out.
 */
public class ApplyPortoutNumberEncoder extends RestCallEncoder {

	public ApplyPortoutNumberEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(700);
		cmd.setApiName("/pstn/share/applyPortoutNumber");
		DTApplyPortoutNumberCmd restCallCmd = (DTApplyPortoutNumberCmd) getRestCallCmd();
		cmd.setApiParams("&deviceId=" + restCallCmd.deviceId
				+ "&countryCode=" + restCallCmd.countryCode
				+ "&areaCode=" + restCallCmd.areaCode
				+ "&phoneNumber=" + restCallCmd.phoneNumber
				+ "&providerId=" + restCallCmd.providerId
				+ "&packageServiceId=" + restCallCmd.packageServiceId
				+ "&clientversion=" + restCallCmd.clientversion
				+ "&portoutInfo=" + Uri.encode(restCallCmd.portoutInfo)
				+ "&isPurchased=" + restCallCmd.isPurchased);
		return cmd;
	}
}
