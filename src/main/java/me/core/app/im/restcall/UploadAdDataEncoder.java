package me.core.app.im.restcall;

import me.core.app.im.datatype.DTUploadAdDataCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 7: uploads the collected ad data; the caller has already url-encoded the JSON.
 */
public class UploadAdDataEncoder extends RestCallEncoder {

	public UploadAdDataEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(7);
		cmd.setApiName("ad/uploadAdData");
		DTUploadAdDataCmd restCallCmd = (DTUploadAdDataCmd) getRestCallCmd();
		cmd.setApiParams("&json=" + restCallCmd.jsonObject);
		return cmd;
	}
}
