/*
 * Builds the getUserProfileEx request with tag 304 for the single target user id held in the
 * DTGetUserHdImageCmd.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTGetUserHdImageCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Get user's HD profile image url.
 *
 */
public class UserProfileEncoder extends RestCallEncoder {
	
	public UserProfileEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode(){
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(304);
		cmd.setApiName("getUserProfileEx");
		DTGetUserHdImageCmd getUserProfileImgCmd = (DTGetUserHdImageCmd)getRestCallCmd();
		StringBuffer sb = new StringBuffer();
		sb.append("&targetUserId=");
		// The id is percent-encoded with Uri.encode, so characters such as & or = in it stay
		// inside this one parameter.
		sb.append(Uri.encode(getUserProfileImgCmd.targetUserId));
		cmd.setApiParams(sb.toString());
		return cmd;
	}
}
