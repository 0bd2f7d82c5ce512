/*
 * Builds the access code verification request. It sends the command's URL-encoded json, its type
 * and its access code as parameters. It overrides the request's user id only when the command
 * carries a nonzero one.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTVerifyAccessCodeCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class VerifyAccessCodeEncoder extends RestCallEncoder {

	public VerifyAccessCodeEncoder(DTRestCallBase aRestCallBase) {
		super(aRestCallBase);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCall = super.encode();
		restCall.setCommandTag(203);
		restCall.setApiName("verifyAccessCode");
		DTVerifyAccessCodeCmd cmd = (DTVerifyAccessCodeCmd) getRestCallCmd();
		StringBuffer sb = new StringBuffer();

		sb.append("&json=");
		// Uri.encode escapes characters such as & and =, so the JSON cannot split the
		// ampersand-separated parameter list.
		sb.append(Uri.encode(cmd.json));
		sb.append("&type=");
		sb.append(cmd.type);
		sb.append("&accessCode=");
		sb.append(cmd.accessCode);
		restCall.setApiParams(sb.toString());

		// A zero userId keeps whatever user id the parent's base request already holds.
		if (0 != cmd.userId) {
			restCall.setUserId(cmd.userId);
		}

		return restCall;
	}

}
