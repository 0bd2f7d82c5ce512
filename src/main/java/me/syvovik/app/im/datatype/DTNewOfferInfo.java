package me.syvovik.app.im.datatype;

public class DTNewOfferInfo {
	public String md5Name;
	public int adProviderId;
	public String countryCode;
	public String offerName;
	public int offerType;
}
