/*
 * Builds the glb/ip2loc request with command tag 707, sending the QueryIP value as its only
 * parameter.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTQueryAreaCodeByIpCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.core.app.im.restcall.RestCallEncoder;

public class QueryAreaCodeByIpEncoder extends RestCallEncoder {
	/**
	 * Holds the object passed to the constructor, cast once there, so an argument of the wrong
	 * type fails at construction instead of in encode.
	 */
	public DTQueryAreaCodeByIpCmd queryIpCmd;
	
	
	public QueryAreaCodeByIpEncoder(DTRestCallBase rcb) {
		super(rcb);
		queryIpCmd = (DTQueryAreaCodeByIpCmd) rcb;
	}
	
	@Override
	public DTCommonRestCallCmd encode(){
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(707);
		cmd.setApiName("glb/ip2loc");
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("&QueryIP=").append(queryIpCmd.QueryIP);
		cmd.setApiParams(sb.toString());
		return cmd;
	}

}
