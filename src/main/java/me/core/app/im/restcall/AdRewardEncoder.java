/*
 * Builds the adReward request. It takes the command from the base encoder, sets tag 1501 and the
 * API name, and fills the parameter string from the DTAdRewardCmd fields.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

/**
 * Ad reward request encoder.
 *
 */
public class AdRewardEncoder extends RestCallEncoder {
    public static String logTag = "PromoteGodapGetCreditEncoder";
    /**
     * The constructor argument, cast once to DTAdRewardCmd so encode can read its fields directly.
     * Any other command type fails in the constructor with ClassCastException.
     */
    public DTAdRewardCmd adRewardCmd;
    public AdRewardEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
        this.adRewardCmd = (DTAdRewardCmd)restCallCmd;
    }

    @Override
    public DTCommonRestCallCmd encode(){
        DTCommonRestCallCmd cmd = super.encode();

        cmd.setCommandTag(1501);

        cmd.setApiName("adReward");
        StringBuffer sb = new StringBuffer();

        // Each value is appended as it is, with no URL encoding, and a null field becomes the text
        // null. Every pair starts with &, so the whole string begins with & as well.
        sb.append("&countryCode=" + adRewardCmd.countryCode);
        sb.append("&amount=" + adRewardCmd.amount);
        sb.append("&adtype=" + adRewardCmd.adType);
        sb.append("&orderid=" + adRewardCmd.orderId);
        sb.append("&sign=" + adRewardCmd.sign);
        sb.append("&adflag="+ adRewardCmd.adFlag);
        sb.append("&offerName="+ adRewardCmd.offerName);
        sb.append("&offerId="+ adRewardCmd.offerID);
        sb.append("&offerStep="+ adRewardCmd.offerStep);
        sb.append("&tz="+ adRewardCmd.timeZone);

        TZLog.i(logTag, "PromoteGoDapGetCreditEncoder json>>" + sb.toString());


        cmd.setApiParams(sb.toString());

        // Logs a URL-encoded copy only. The unencoded string is what setApiParams received.
        TZLog.i(logTag, "android.net.Uri.encode(sb.toString())>>" + android.net.Uri.encode(sb.toString()));

        return cmd;
    }
}
