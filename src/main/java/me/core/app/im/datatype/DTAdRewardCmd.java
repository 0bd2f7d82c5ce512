package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Asks the server to credit a reward for a watched ad or completed offer.
 */
public class DTAdRewardCmd extends DTRestCallBase {
	public int adType;
	public float amount;
	public String orderId;
	public int countryCode;
	public String sign;
	public int adFlag;
	public String offerName;
	public String offerID;
	public String offerStep;
	public String timeZone;
}
