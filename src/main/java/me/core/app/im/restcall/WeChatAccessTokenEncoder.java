/*
 * Builds the WeChat access token request from the code held by the command. It marks the request
 * as not needing login and sets the country code from DTSystemContext. It sends the URL-encoded
 * code as the only parameter.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.GetWeChatAccessTokenCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.util.DTSystemContext;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class WeChatAccessTokenEncoder extends RestCallEncoder {
	public GetWeChatAccessTokenCmd weChatTokenCmd;
	public WeChatAccessTokenEncoder(DTRestCallBase aRestCallBase) {
		super(aRestCallBase);
		// Cast once at construction; encode reads the code from this field.
		weChatTokenCmd = (GetWeChatAccessTokenCmd)aRestCallBase;
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCall = super.encode();
		restCall.setCommandTag(1005);
		restCall.setbNeedLogin(false);
		restCall.setnUserCountryCode(DTSystemContext.getCountryCode());
		restCall.setApiName("weixinAccessToken");
		StringBuffer sb = new StringBuffer();
		sb.append("&code=");
		// Uri.encode stops characters such as & or = in the code from breaking the parameter
		// string.
		sb.append( Uri.encode(weChatTokenCmd.code)  );
		restCall.setApiParams(sb.toString());
		return restCall;
	}

}
