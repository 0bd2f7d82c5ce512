package me.syvovik.app.im.datatype;

public class DTLoginResponse extends DTRestCallBase {
	public int friendVersionCode;
	public int profileVersionCode;
	public int remainTime;
	public int favoriteVersion;
	public int followersListVersionCode;
	public int aBindMultipleNumbers;
	public int hdHeadImgVersion;
	public int featureListVersionCode;
	public int isRiskRegionOfAPR;
	public int bAP;
	public String clientIp;
	public String countryIPRegion;
	public String ipCity;
	public String ipContinent;
	public String ipISP;
	public String password;
	public int countryCode;
	public String isoCountryCode;
	public int pushTokenEmpty;
	public int codecVersionCode;
	public int configVersionCode;
	public int user_offlineMsgCount;
	public long currentServerTime;
	public int bindedEmailCount;
	public long facebookId;
	public String weixinId;
	public int priceVer;

	@Override
	public String toString() {
		return super.toString() + " friendVersionCode=" + friendVersionCode +
				" profileVersionCode=" + profileVersionCode + " remainTime=" + remainTime +
				" favoriteVersion=" + favoriteVersion + " followersListVersionCode=" + followersListVersionCode +
				" aBindMultipleNumbers=" + aBindMultipleNumbers + " hdHeadImgVersion=" + hdHeadImgVersion +
				" featureListVersionCode=" + featureListVersionCode + " isRiskRegionOfAPR=" + isRiskRegionOfAPR +
				" bAP=" + bAP + " clientIp=" + clientIp + " countryIPRegion=" + countryIPRegion + " ipCity=" + ipCity +
				" ipContinent=" + ipContinent + " ipISP=" + ipISP + " password=" + (password == null ? null : "***") +
				" countryCode=" + countryCode + " isoCountryCode=" + isoCountryCode +
				" pushTokenEmpty=" + pushTokenEmpty + " codecVersionCode=" + codecVersionCode +
				" configVersionCode=" + configVersionCode + " user_offlineMsgCount=" + user_offlineMsgCount +
				" currentServerTime=" + currentServerTime + " bindedEmailCount=" + bindedEmailCount +
				" facebookId=" + facebookId + " weixinId=" + weixinId + " priceVer=" + priceVer;
	}
}
