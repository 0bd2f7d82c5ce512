package me.syvovik.app.im.datatype;

/**
 * A banner of an offer: bannerFlag is the ad placement it is for, showType how it is shown.
 */
public class BannerInfo {
	public int bannerFlag;
	public int showType;

	/**
	 * The prefix of analytics actions for ad placement (position) n: "adpos_n_".
	 */
	public static String getGaActionPrefix(int position) {
		return "adpos_" + position + "_";
	}

	/**
	 * The analytics label of ad placement (position) n: "adpos_n".
	 */
	public static String getAdPositionNameForGALabel(int position) {
		return "adpos_" + position;
	}

	@Override
	public String toString() {
		return "bannerFlag=" + bannerFlag + " showType=" + showType;
	}
}
