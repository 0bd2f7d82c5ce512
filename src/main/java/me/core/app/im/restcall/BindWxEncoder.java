/*
 * Encodes the "bind" call, tagged 1006, from a BindWxCmd that the constructor casts once and keeps
 * in a public field for encode to read.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.BindWxCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class BindWxEncoder extends RestCallEncoder{

	public BindWxCmd bindWxCmd;

	public BindWxEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
        bindWxCmd = (BindWxCmd) restCallCmd;
	}

	@Override
	public DTCommonRestCallCmd encode() {

		DTCommonRestCallCmd encoder = super.encode();
		encoder.setCommandTag(1006);
        encoder.setApiName("bind");
        StringBuffer sb = new StringBuffer();
        // type and id are appended unencoded and in that order, so type 1 and id "x" give
        // "&type=1&id=x".
        sb.append("&type=").append(bindWxCmd.type);
        sb.append("&id=").append(bindWxCmd.id);
        encoder.setApiParams(sb.toString());
		return encoder;
	}

}
