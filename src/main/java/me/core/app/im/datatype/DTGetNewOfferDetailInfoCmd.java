package me.core.app.im.datatype;

public class DTGetNewOfferDetailInfoCmd extends AdServerRequestCommonCmd {
	public int adProviderId;
	public String offerName;
	public int offerType;
}
