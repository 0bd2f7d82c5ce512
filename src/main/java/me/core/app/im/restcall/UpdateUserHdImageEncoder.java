/*
 * Builds the HD image update request from a DTUpdateUserHdImageCmd, with command tag 302 and three
 * '&'-prefixed parameters.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTUpdateUserHdImageCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class UpdateUserHdImageEncoder extends RestCallEncoder{

	public UpdateUserHdImageEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCmd = super.encode();
		restCmd.setCommandTag(302);
		restCmd.setApiName("updateUserHdImage");
		DTUpdateUserHdImageCmd cmd = (DTUpdateUserHdImageCmd)getRestCallCmd();
		StringBuffer param = new StringBuffer();
		// All three values, including userId, go through Uri.encode, so each must be a String on
		// the command.
		param.append("&").append("userId").append("=").append(Uri.encode(cmd.userId));
		param.append("&").append("bigImage").append("=").append(Uri.encode(cmd.bigImage));
		param.append("&").append("smallImage").append("=").append(Uri.encode(cmd.smallImage));
		restCmd.setApiParams(param.toString());
		return restCmd;
	}
}
