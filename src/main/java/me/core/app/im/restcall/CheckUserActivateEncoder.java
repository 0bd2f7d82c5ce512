/*
 * Builds the rest call command for the checkActivatedUser API. It starts from the base command,
 * sets command tag 201 and the API name, and sends the command's json string as one parameter.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTCheckUserActivateCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.core.app.im.restcall.RestCallEncoder;

public class CheckUserActivateEncoder extends RestCallEncoder
{
	public CheckUserActivateEncoder(DTRestCallBase rcb) {
		super(rcb);
	}
	
	@Override
	public DTCommonRestCallCmd encode(){
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(201);
		cmd.setApiName("checkActivatedUser");
		
		DTCheckUserActivateCmd restCallCmd = (DTCheckUserActivateCmd) getRestCallCmd();
		
		StringBuffer sb = new StringBuffer();
		
		// Uri.encode escapes characters such as & and = so the JSON text cannot split the query
		// string.
		sb.append("&json=").append(Uri.encode(restCallCmd.json));
		
		cmd.setApiParams(sb.toString());
		return cmd;
	}
}
