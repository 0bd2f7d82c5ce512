/*
 * Builds the request for the billing/keyinfo call. The base encoder's command object is tagged
 * 504, given its api name, and gets one device id parameter read from the BillingKeyInfoCmd.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.BillingKeyInfoCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class BillingKeyInfoEncoder extends RestCallEncoder {


    public BillingKeyInfoEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd encoder = super.encode();
        encoder.setCommandTag(504);
        // The cast assumes the caller paired this encoder with a BillingKeyInfoCmd; any other
        // command type throws ClassCastException here. The id is not URL-encoded, so deviceId
        // "abc" gives "&deviceId=abc".
        BillingKeyInfoCmd cmd = (BillingKeyInfoCmd) getRestCallCmd();
        encoder.setApiName("billing/keyinfo");
        StringBuffer sb = new StringBuffer();
        sb.append("&deviceId=").append(cmd.deviceId);
        encoder.setApiParams(sb.toString());
        return encoder;
    }

}
