package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class GetUserSettingResponse extends DTRestCallBase {
	public int userSettingVerId;
	public ArrayList<MultiRatesEnableItem> multiRatesEnableList = new ArrayList<MultiRatesEnableItem>();
	public int banInAppPurchase;
	public long adFreeTime;

	/**
	 * Whether the call rate level rateLevelId is switched on for the user.
	 */
	public static class MultiRatesEnableItem {
		public int rateLevelId;
		public boolean enable;
		public String content;
	}
}
