/*
 * Builds the purchase delivery request by adding the receipt from the DTGPDeliverPurchaseCmd and
 * the app version name to the base command; it uses command tag 6 and the API name
 * billing/gpiab/deliver.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTGPDeliverPurchaseCmd;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GPDeliverPurchaseEncoder extends RestCallEncoder {

	public GPDeliverPurchaseEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(6);
        commonRestCallCmd.setApiName("billing/gpiab/deliver");
        DTGPDeliverPurchaseCmd deliverPurchaseCmd = (DTGPDeliverPurchaseCmd) getRestCallCmd();

        StringBuilder params = new StringBuilder();
        params.append("&receipt=");
        // Uri.encode percent-escapes the receipt, so an "&", "=" or space inside it cannot split
        // or end the parameter. The version name that follows is appended as it is.
        params.append(Uri.encode(deliverPurchaseCmd.receipt));
        params.append("&appVersion=");
        params.append(DtUtil.getAppVersionName());

        commonRestCallCmd.setApiParams(params.toString());
        return commonRestCallCmd;
	}

}
