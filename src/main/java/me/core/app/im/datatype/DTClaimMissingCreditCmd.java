package me.core.app.im.datatype;

import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTClaimMissingCreditCmd extends DTRestCallBase {
	public String jsonRep;

	/**
	 * The offer the credit is claimed for, in the form its click was reported.
	 */
	public static String toJsonRep(DTSuperOfferWallObject offer) {
		return offer.toClickedOfferJsonObject().toString();
	}
}
