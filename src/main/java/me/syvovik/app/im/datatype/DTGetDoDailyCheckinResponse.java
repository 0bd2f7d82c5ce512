package me.syvovik.app.im.datatype;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import checkinmodel.CheckinLevelInfo;
import checkinmodel.UserCheckinLevel;

/**
 * The reply to a daily check-in. The level infos are not in the reply: they come from the
 * check-in rules (CheckinManager).
 */
public class DTGetDoDailyCheckinResponse extends DTRestCallBase {
	public int rewardCredits;
	public double rewardCreditsDouble;
	public boolean bDuplicated;
	public boolean autoFlag;
	public int mode;
	public ArrayList<DTCouponType> coupons;
	public UserCheckinLevel curentUserLevel;
	public UserCheckinWindow checkinWindow;
	public CheckinLevelInfo checkinZeroLevelInfo;
	public CheckinLevelInfo checkinOneLevelInfo;
	public CheckinLevelInfo checkinTwoLevelInfo;
	public CheckinLevelInfo checkinThreeLevelInfo;

	public void fromJson(JSONObject json) {
		setResult(json.optInt("Result"));
		rewardCreditsDouble = json.optDouble("rewardCredits", 0);
		rewardCredits = (int) rewardCreditsDouble;
		bDuplicated = json.optBoolean("isDuplicated");
		autoFlag = json.optBoolean("autoFlag");
		mode = json.optInt("mode");
		JSONArray jCoupons = json.optJSONArray("coupons");
		if (jCoupons != null) {
			coupons = new ArrayList<DTCouponType>();
			for (int i = 0; i < jCoupons.length(); i++) {
				JSONObject c = jCoupons.optJSONObject(i);
				coupons.add(new DTCouponType(c.optInt("couponId"), c.optInt("type"), c.optInt("priority"), c.optDouble("lifeTime", 0),
						c.optString("schema"), c.optString("content"), 0, c.optInt("useNum"), c.optInt("resetNum"), c.optInt("discount")));
			}
		}
		JSONObject jLevel = json.optJSONObject("userLevel");
		if (jLevel != null) {
			curentUserLevel = new UserCheckinLevel();
			curentUserLevel.level = jLevel.optInt("level");
			curentUserLevel.lastLevel = jLevel.optInt("lastLevel");
			curentUserLevel.levelChangeTriggered = jLevel.optBoolean("levelChangeTriggered");
		}
		JSONObject jWindow = json.optJSONObject("checkinWindow");
		if (jWindow != null) {
			checkinWindow = UserCheckinWindow.fromJson(jWindow);
		}
	}

	@Override
	public String toString() {
		return super.toString() + " rewardCredits=" + rewardCreditsDouble + " bDuplicated=" + bDuplicated + " autoFlag=" + autoFlag
				+ " mode=" + mode + " coupons=" + coupons + " checkinWindow=" + checkinWindow;
	}
}
