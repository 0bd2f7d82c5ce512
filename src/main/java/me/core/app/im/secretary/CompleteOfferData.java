package me.core.app.im.secretary;

import me.core.app.im.entity.OfferEvent;

/** A completed offer: which offer, its ad provider type, the reward and when it was completed. */
public class CompleteOfferData {
	private String offerId;
	private String offerName;
	private int adType;
	private String credits;
	private float bc;
	private long completeTime;

	public CompleteOfferData(String offerId, String offerName, int adType, float bc) {
		this.offerId = offerId;
		this.offerName = offerName;
		this.adType = adType;
		this.bc = bc;
		this.credits = String.valueOf(bc);
		this.completeTime = System.currentTimeMillis();
	}

	public CompleteOfferData(OfferEvent event) {
		this(event.offerId, event.offerName, event.adType, parseReward(event.offerReward));
		this.credits = event.offerReward;
	}

	private static float parseReward(String reward) {
		try {
			return Float.parseFloat(reward);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getOfferId() {
		return offerId;
	}

	public String getOfferName() {
		return offerName;
	}

	public int getAdType() {
		return adType;
	}

	public String getCredits() {
		return credits;
	}

	public float getBc() {
		return bc;
	}

	public long getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(long completeTime) {
		this.completeTime = completeTime;
	}
}
