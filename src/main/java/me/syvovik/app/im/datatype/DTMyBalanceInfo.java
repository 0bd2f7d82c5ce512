package me.syvovik.app.im.datatype;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's balance and the bonus credits in it (expiredTime in seconds).
 */
public class DTMyBalanceInfo {
	public float balance;
	public float giftableBalance;
	public float creditExchangeRatio;
	public ArrayList<DTCreditBonus> theBonusList;

	public void fromJson(JSONObject json) {
		balance = (float) json.optDouble("balance", 0);
		giftableBalance = (float) json.optDouble("giftableBalance", 0);
		creditExchangeRatio = (float) json.optDouble("creditExchangeRatio", 0);
		JSONArray bonuses = json.optJSONArray("bonusList");
		if (bonuses != null) {
			theBonusList = new ArrayList<DTCreditBonus>();
			for (int i = 0; i < bonuses.length(); i++) {
				JSONObject b = bonuses.optJSONObject(i);
				DTCreditBonus bonus = new DTCreditBonus();
				bonus.theType = b.optInt("type");
				bonus.originalCredits = (float) b.optDouble("originalCredits", 0);
				bonus.remainCredits = (float) b.optDouble("remainCredits", 0);
				bonus.expiredTime = b.optLong("expiredTime");
				theBonusList.add(bonus);
			}
		}
	}

	@Override
	public String toString() {
		return "balance=" + balance + " giftableBalance=" + giftableBalance + " creditExchangeRatio=" + creditExchangeRatio
				+ " theBonusList=" + theBonusList;
	}
}
