/*
 * Builds the product list request for billing/product/v2/get with command tag 102. It copies app,
 * store, country, type and version fields from the DTGetElraniaProductListCmd into a query string
 * and logs that string.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTGetElraniaProductListCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.core.app.im.restcall.RestCallEncoder;

public class GetElraniaProductListEncoder extends RestCallEncoder {

	public GetElraniaProductListEncoder(DTRestCallBase rcb) {
		super(rcb);
	}
	
	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setApiName("billing/product/v2/get");
		cmd.setCommandTag(102);
		DTGetElraniaProductListCmd restCallCmd = (DTGetElraniaProductListCmd) getRestCallCmd();
		
		StringBuilder sb = new StringBuilder();
		sb.append("&appId=").append(restCallCmd.appId);
		sb.append("&bid=").append(restCallCmd.bid);
		sb.append("&storeType=").append(restCallCmd.storeType);
		sb.append("&isoCountryCode=").append(restCallCmd.isoCountryCode);
		sb.append("&type=").append(restCallCmd.productType);
		sb.append("&appVersion=").append(restCallCmd.appVersion);
		// Only clientInfo is escaped with Uri.encode. The other values are appended in their plain
		// string form, so they must not themselves contain & or =.
		sb.append("&c=").append(Uri.encode(restCallCmd.clientInfo));
		
		cmd.setApiParams(sb.toString());
		
		
		TZLog.d("GetElraniaProductListEncoder", "api params: " + sb.toString());
		return cmd;
	}

}
