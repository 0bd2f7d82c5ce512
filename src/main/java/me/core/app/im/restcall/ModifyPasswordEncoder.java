/*
 * Builds the change-password request from a DTModifyPasswordCmd, with command tag 204, three
 * password parameters and an optional user id.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTModifyPasswordCmd;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ModifyPasswordEncoder extends RestCallEncoder {

	public ModifyPasswordEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCmd =  super.encode();
		restCmd.setCommandTag(204);
		restCmd.setApiName("changePassword");

		DTModifyPasswordCmd cmd = (DTModifyPasswordCmd)getRestCallCmd();
		StringBuffer param = new StringBuffer();
		// The three values are encoded differently. currentPassword is URL-encoded only.
		// currentPwd2 is DtUtil.md5HexDigest of the URL-encoded value. newPassword is the
		// URL-encoded result of md5HexDigest on the raw value.
		param.append("&").append("currentPassword").append("=").append(Uri.encode(cmd.currentPassword));
		param.append("&").append("currentPwd2").append("=").append(DtUtil.md5HexDigest(Uri.encode(cmd.currentPassword2)));
		param.append("&").append("newPassword").append("=").append(Uri.encode(DtUtil.md5HexDigest(cmd.newPassword)));
				
		restCmd.setApiParams(param.toString());
		// A userId of 0 leaves whatever user id super.encode() set.
		if(cmd.userId != 0) {
			restCmd.setUserId(cmd.userId);
		}
		return restCmd;
	}
}
