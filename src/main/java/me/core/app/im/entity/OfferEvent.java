package me.core.app.im.entity;

import me.core.app.im.superofferwall.DTSuperOfferWallObject;

/**
 * One step of an offer (click, install, open or uninstall) as it is stored and reported to the
 * server. storeId is the offer app's package name; eventTime is in milliseconds.
 */
public class OfferEvent {
	public static final int EVENT_CLICK = 1;
	public static final int EVENT_INSTALL = 2;
	public static final int EVENT_OPEN = 3;
	public static final int EVENT_UNINSTALL = 4;

	public int eventType;
	public String storeId;
	public String offerId;
	public String offerName;
	public String offerReward;
	public int adType;
	public int fromPlacement;
	public boolean isSuperOfferWall;
	public boolean hasCredit;
	public long eventTime;

	/**
	 * The click on an offer, timed now.
	 */
	public static OfferEvent translateOfferEvent(DTSuperOfferWallObject offer, boolean isSuperOfferWall, boolean hasCredit) {
		OfferEvent event = new OfferEvent();
		event.eventType = EVENT_CLICK;
		event.storeId = offer.getPackageName();
		event.offerId = offer.getOfferId();
		event.offerName = offer.getName();
		event.offerReward = offer.getReward();
		event.adType = offer.getAdProviderType();
		event.fromPlacement = offer.getFromPlacement();
		event.isSuperOfferWall = isSuperOfferWall;
		event.hasCredit = hasCredit;
		event.eventTime = System.currentTimeMillis();
		return event;
	}
}
