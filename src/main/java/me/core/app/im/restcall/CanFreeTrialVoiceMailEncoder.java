/*
 * Builds the canFreeTrialVoiceMail request with tag 905, sending the command's JSON form as a
 * single json parameter.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTCanFreeTrialVoiceMailCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Free trial voicemail availability encoder class.
 *
 */
public class CanFreeTrialVoiceMailEncoder extends RestCallEncoder {

	public CanFreeTrialVoiceMailEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode(){
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(905);
		cmd.setApiName("/pstn/share/canFreeTrialVoiceMail");
		DTCanFreeTrialVoiceMailCmd freeVMcmd = (DTCanFreeTrialVoiceMailCmd) getRestCallCmd();
		StringBuffer sb = new StringBuffer();
		// The JSON text is percent-encoded with Uri.encode, so its quotes, braces and & signs stay
		// inside this one parameter.
		sb.append("&json=").append(Uri.encode(freeVMcmd.toJson()));
		cmd.setApiParams(sb.toString());
		return cmd;
	}

}
