/*
 * Encodes a report-valid call, command 953, sending the command's behavior value as the only
 * parameter and logging the query string.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTReportValidCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class ReportValidEncoder extends RestCallEncoder {

	public DTReportValidCmd reportValidCmd;
	
	/**
	 * A public static tag shared by every instance, used for the log call in encode.
	 */
	public static String logTag = "ReportValidEncoder";
	public ReportValidEncoder(DTRestCallBase dtRestCallCmd) {
		super(dtRestCallCmd);
		reportValidCmd = (DTReportValidCmd) dtRestCallCmd;
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd base = super.encode();

		base.setCommandTag(953);
		base.setApiName("reportValid");
		StringBuffer jsonSb = new StringBuffer();
		// The string concatenation happens before append, so behavior is converted to text as it
		// is and not percent-encoded.
		jsonSb.append("&behavior=" + reportValidCmd.behavior);
		TZLog.i(logTag,
		"ReportValidEncoder json>>"+jsonSb.toString());
		base.setApiParams(jsonSb.toString());
		return base;
	}

}
