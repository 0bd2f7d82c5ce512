/*
 * Builds the dtpay/api/v1/trade/verify request from a DTGPVerifySubsCmd. Its command tag is not
 * fixed but comes from the caller through the constructor.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTGPVerifySubsCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Purchase verification encoder class.
 *
 */
public class VerifySubscriptionEncoder extends RestCallEncoder {

	/**
	 * Copied onto the command on every encode call.
	 */
	public int commandTag;

	public VerifySubscriptionEncoder(DTRestCallBase restCallCmd, int commandTag) {
		super(restCallCmd);
		this.commandTag = commandTag;
	}

	@Override
	public DTCommonRestCallCmd encode(){
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(commandTag);
		cmd.setApiName("dtpay/api/v1/trade/verify");
		DTGPVerifySubsCmd restCmd = (DTGPVerifySubsCmd)getRestCallCmd();
		StringBuffer sb = new StringBuffer();
		// clientIp is added only when StringUtils.isEmpty returns false for it.
		// Otherwise the parameter is left out.
		if(!org.apache.commons.lang.StringUtils.isEmpty(restCmd.clientIp)) {
			sb.append("&clientIp=").append(restCmd.clientIp);
		}
		sb.append("&request=");
		// The request value is percent-encoded with Uri.encode, while clientIp above is appended
		// as it is. With an empty clientIp, the params are only &request= followed by the encoded
		// value.
		sb.append(Uri.encode(restCmd.request));
		cmd.setApiParams(sb.toString());
		return cmd;
	}
}
