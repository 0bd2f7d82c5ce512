/*
 * Turns a DTGPPurchaseFailedCmd into the common rest call for billing/gpiab/purchaseFailed. The
 * payload and the response code go into the parameter string.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTGPPurchaseFailedCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GpPurchaseFailedEncoder extends RestCallEncoder {

    public GpPurchaseFailedEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        // Tag 5 must match its case in RestCallDecoderFactory, so that the reply is decoded by
        // GPPurchaseFailedDecoder.
        commonRestCallCmd.setCommandTag(5);
        commonRestCallCmd.setApiName("billing/gpiab/purchaseFailed");
        // Fails with ClassCastException if the command given to the constructor is not a
        // DTGPPurchaseFailedCmd.
        DTGPPurchaseFailedCmd cmd = (DTGPPurchaseFailedCmd)getRestCallCmd();
        // Params start with '&'; developerPayload is URL-encoded. A null developerPayload is sent
        // as the text "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append("&developerPayload=").append(Uri.encode(cmd.developerPayload))
                .append("&response_code=").append(cmd.responseCode);

        commonRestCallCmd.setApiParams(buffer.toString());
        return commonRestCallCmd;
    }
}
