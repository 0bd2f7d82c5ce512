/*
 * Builds the ad reward credit request from the DTAdRewardCmd held since construction. encode takes
 * the parent's base request and names the adReward endpoint. It then appends ten
 * ampersand-prefixed fields and stores them as the parameter string. The string is stored exactly
 * as built; the Uri.encode form only appears in the log.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class PromoteSkyVpnGetCreditEncoder extends RestCallEncoder {
	public static String LOG_TAG = "PromoteSkyVpnGetCreditEncoder";
	public DTAdRewardCmd adRewardCmd;

	public PromoteSkyVpnGetCreditEncoder(DTRestCallBase aRestCallBase) {
		super(aRestCallBase);
		// Cast once here so encode can read the reward fields directly. A different command type
		// fails at construction.
		adRewardCmd = (DTAdRewardCmd) aRestCallBase;

	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCall = super.encode();
		restCall.setCommandTag(1502);
		restCall.setApiName("adReward");

		StringBuffer sb = new StringBuffer();
		// String concatenation turns a null object field into the text null and a number into its
		// decimal form.
		sb.append("&countryCode=" + adRewardCmd.countryCode);
		sb.append("&amount=" + adRewardCmd.amount);
		sb.append("&adtype=" + adRewardCmd.adType);
		sb.append("&orderid=" + adRewardCmd.orderId);
		sb.append("&sign=" + adRewardCmd.sign);
		sb.append("&adflag=" + adRewardCmd.adFlag);
		sb.append("&offerName=" + adRewardCmd.offerName);
		sb.append("&offerId=" + adRewardCmd.offerID);
		sb.append("&offerStep=" + adRewardCmd.offerStep);
		sb.append("&tz=" + adRewardCmd.timeZone);

		TZLog.i(LOG_TAG, "PromoteGoDapGetCreditEncoder json>>" + sb.toString());
		restCall.setApiParams(sb.toString());

		TZLog.i(LOG_TAG, "android.net.Uri.encode(sb.toString())>>" + Uri.encode(sb.toString()));

		return restCall;

	}
}
