package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTAdOfferInfo {
	public int adProviderId;
	public String offerName;
	public float cRate;
	public int amount;
	public boolean reborned;
	public boolean isInhouse;
	public boolean isFromServer;
	public ArrayList<BannerInfo> bannerInfoList;
	public String offerId;
	public String md5Name;
	public String desc;
	public String link;
	public String instructions;
	public ArrayList<String> impressionUrlList;
	public boolean free;
	public String imageUrl;
	public String bannerImageUrl;
	public String fullImageUrl;
	public boolean repeated;
	public boolean competed;
	public String supportUrl;
	public int tmpUnavailable;
	public int valueTitleType;
	public String urlSchema;

	/**
	 * The app's package name, which the server sends as urlSchema.
	 */
	public String getPackageName() {
		return urlSchema;
	}
}
