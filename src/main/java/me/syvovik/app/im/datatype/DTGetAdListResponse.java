package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTGetAdListResponse extends DTRestCallBase {
	public ArrayList<Integer> nonIncentiveAdList;
	public int refreshPriodInSeconds;
	public String videoExList;
	public String videoList;
	public String screenADList;
	public ArrayList<DTOfferWallInfoType> offerWallWeightList;
	public String feelingLucky;
	public String dailyCheckIn;
	public String callEndAdList;
	public String assistant;
	public int videoLimitPeriod;
	public String videoLimit;
	public String adConfig;
	public String nativeAdConfig;
	public String commonConfig;
	public String appWallProviders;

	@Override
	public String toString() {
		return super.toString() + " nonIncentiveAdList=" + nonIncentiveAdList +
				" refreshPriodInSeconds=" + refreshPriodInSeconds + " videoExList=" + videoExList +
				" videoList=" + videoList + " screenADList=" + screenADList +
				" offerWallWeightList=" + offerWallWeightList + " feelingLucky=" + feelingLucky +
				" dailyCheckIn=" + dailyCheckIn + " callEndAdList=" + callEndAdList + " assistant=" + assistant +
				" videoLimitPeriod=" + videoLimitPeriod + " videoLimit=" + videoLimit + " adConfig=" + adConfig +
				" nativeAdConfig=" + nativeAdConfig + " commonConfig=" + commonConfig +
				" appWallProviders=" + appWallProviders;
	}
}
