/*
 * Encodes an update-client-link call, command 401, whose only parameter is the xip value of the
 * command cast in the constructor.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTUpdateClientLinkCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class UpdateClientLinkEncoder extends RestCallEncoder {

	public DTUpdateClientLinkCmd updateClientLinkCmd;
	
	public UpdateClientLinkEncoder(DTRestCallBase dtRestCallCmd) {
		super(dtRestCallCmd);
		updateClientLinkCmd = (DTUpdateClientLinkCmd) dtRestCallCmd;
	}
	
	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd base = super.encode();

		base.setCommandTag(401);
		base.setApiName("updateclientlink");
		
		StringBuffer sPrams = new StringBuffer();
		// xip is appended without percent-encoding, so it goes into the query exactly as it is.
		sPrams.append("&xip=").append(updateClientLinkCmd.xip);
		
		base.setApiParams(sPrams.toString());
		return base;
	}
	
}
