/*
 * Builds the promotion country list request by setting only command tag 508 and the API name. Any
 * parameters are whatever super.encode() left.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class PromotionCountryListEncoder extends RestCallEncoder {

	public PromotionCountryListEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCmd =  super.encode();
		restCmd.setCommandTag(508);
		restCmd.setApiName("transfer/getPromotionCountryList");
		return restCmd;
	}
}
