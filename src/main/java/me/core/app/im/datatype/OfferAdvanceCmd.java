package me.core.app.im.datatype;

import me.core.app.im.entity.OfferEvent;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.util.DTSystemContext;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Asks for the reward of an offer whose completion was not reported; the encoder sends the whole
 * object as JSON.
 */
public class OfferAdvanceCmd extends DTRestCallBase {
	public String offerName;
	public String packageName;
	public int adType;
	public String reward;
	public long openTime;

	public OfferAdvanceCmd(DTSuperOfferWallObject offer, long openTime) {
		offerName = offer.getName();
		packageName = offer.getPackageName();
		adType = offer.getAdProviderType();
		reward = offer.getReward();
		this.openTime = openTime;
	}

	public OfferAdvanceCmd(OfferEvent event, long openTime) {
		offerName = event.offerName;
		adType = event.adType;
		reward = event.offerReward;
		this.openTime = openTime;
	}

	public static String getClientInfo() {
		return DTSystemContext.getClientInfo();
	}
}
