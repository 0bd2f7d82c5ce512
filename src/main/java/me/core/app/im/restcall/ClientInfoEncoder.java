/*
 * Builds the client-info upload request with tag 9 on top of the parent's base command. It takes
 * the user from the DtAppInfo singleton and the info text from the command.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTAntiClientInfoCmd;
import me.core.app.im.manager.DtAppInfo;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ClientInfoEncoder extends RestCallEncoder {

	public DTAntiClientInfoCmd antiClientInfoCmd;

	public ClientInfoEncoder(DTRestCallBase dtRestCallCmd) {
		super(dtRestCallCmd);

		antiClientInfoCmd = (DTAntiClientInfoCmd) dtRestCallCmd;
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd base = super.encode();

		base.setCommandTag(9);
		// The user id is set twice: here as a long on the command itself, and below as the userId
		// query value from getUserIdValue.
		base.setUserId(DtAppInfo.getInstance().getUserIdLong());
		base.setApiName("ucInfo");

		StringBuffer sPrams = new StringBuffer();

		sPrams.append("&userId=").append(
				DtAppInfo.getInstance().getUserIdValue());
		sPrams.append("&version=").append("0.0.1");
		sPrams.append("&info=").append(Uri.encode(antiClientInfoCmd.getClientInfo()));

		base.setApiParams(sPrams.toString());
		return base;
	}

}
