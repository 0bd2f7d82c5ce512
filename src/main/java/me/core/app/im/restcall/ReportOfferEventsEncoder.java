package me.core.app.im.restcall;

import android.net.Uri;
import me.core.app.im.datatype.DTReportOfferEventCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 902: uploads the pending offer events.
 */
public class ReportOfferEventsEncoder extends RestCallEncoder {

	public ReportOfferEventsEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(902);
		cmd.setApiName("glb/reportOfferEvents");
		DTReportOfferEventCmd restCallCmd = (DTReportOfferEventCmd) getRestCallCmd();
		cmd.setApiParams("&json=" + Uri.encode(restCallCmd.json)
				+ "&deviceId=" + restCallCmd.deviceId
				+ "&userId=" + restCallCmd.userId);
		return cmd;
	}
}
