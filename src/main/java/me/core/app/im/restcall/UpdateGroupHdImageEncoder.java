/*
 * Encodes a group HD image update, command 301, sending the group id and the big and small image
 * values from the command.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTUpdateGroupHdImageCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class UpdateGroupHdImageEncoder extends RestCallEncoder {

	public UpdateGroupHdImageEncoder(DTRestCallBase dtRestCallCmd) {
		super(dtRestCallCmd);

	}
	
	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd base = super.encode();

		base.setCommandTag(301);
		base.setApiName("updateGroupHdImage");

		DTUpdateGroupHdImageCmd cmd = (DTUpdateGroupHdImageCmd) getRestCallCmd();

		StringBuffer sbuf = new StringBuffer();

		// All three values are percent-encoded with Uri.encode, so each is a String and cannot
		// leak extra parameters into the query.
		sbuf.append("&groupId=").append(Uri.encode(cmd.groupId));
		sbuf.append("&bigImage=").append(Uri.encode(cmd.bigImage));
		sbuf.append("&smallImage=").append(Uri.encode((cmd.smallImage)));

		base.setApiParams(sbuf.toString());
		return base;
	}

}
