/*
 * Builds the in-app order creation request from a DTGPCreateInAppOrderCmd. The parameters are a
 * fixed domain id, the bid from UrlConstants, the product id and price info, an optional coupon
 * and action, the app version name, and optional client info from BillingMgr. The whole parameter
 * string is logged and then stored on the base command.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import apptype.UrlConstants;
import app.billing.BillingMgr;
import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTGPCreateInAppOrderCmd;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class GPCreateInAppOrderEncoder extends RestCallEncoder {
    /**
     * Tag used for the TZLog.d call in encode.
     */
    public final String logTag = "GPCreateInAppOrderEncoder";

    public GPCreateInAppOrderEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd restCmd = super.encode();
        restCmd.setCommandTag(3);
        restCmd.setApiName("billing/gpiab/createOrder");
        DTGPCreateInAppOrderCmd cmd = (DTGPCreateInAppOrderCmd) getRestCallCmd();

        StringBuffer param = new StringBuffer();
        param.append("&domainId=").append("com.example.messenger");
        param.append("&bid=").append(UrlConstants.bid);
        param.append("&productId=").append(cmd.productId);
        // priceInfo is URL-encoded, while productId is appended raw.
        param.append("&priceInfo=").append(Uri.encode(cmd.priceInfo));
        // couponId and action are left out entirely when null or empty, rather than sent as empty
        // values.
        if (cmd.couponId != null && !cmd.couponId.isEmpty()) {
            param.append("&couponId=").append(cmd.couponId);
        }
        if (cmd.action != null && !cmd.action.isEmpty()) {
            param.append("&action=").append(Uri.encode(cmd.action));
        }
        param.append("&appVersion=").append(DtUtil.getAppVersionName());

        // The client info is sent URL-encoded under key "c", and only when buildEncodedClientInfo
        // returns a non-empty string.
        String clientInfo = BillingMgr.buildEncodedClientInfo();
        if (clientInfo != null && !clientInfo.isEmpty()) {
            param.append("&c=").append(Uri.encode(clientInfo));
        }
        // The logged string holds every parameter, including price info and client info.
        TZLog.d(logTag, "encode, params:" + param.toString());

        restCmd.setApiParams(param.toString());
        return restCmd;
    }
}
