/*
 * Turns an anti-fraud data command into a rest call: the parent's base command gets tag 8, the API
 * name, and a SET action with the command's JSON as userInfo.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTAntiFraudDataCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class AntiFraudDataEncoder extends RestCallEncoder {

	public DTAntiFraudDataCmd antiFraudDataCmd;

	public AntiFraudDataEncoder(DTRestCallBase dtRestCallCmd) {
		super(dtRestCallCmd);
		antiFraudDataCmd = (DTAntiFraudDataCmd) dtRestCallCmd;

	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd base = super.encode();

		base.setCommandTag(8);
		base.setApiName("glb/user/AFUserInfo");

		StringBuffer sPrams = new StringBuffer();
		sPrams.append("&action=").append("SET");
		sPrams.append("&userInfo=")
				.append(Uri.encode(antiFraudDataCmd.getJsonObject()));
		base.setApiParams(sPrams.toString());
		return base;
	}

}
