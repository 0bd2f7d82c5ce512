package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class DTLotteryReceivePrizeResponse extends DTRestCallBase {
	private long lotteryID;
	private boolean expired;
	private boolean winPrize;
	private String prizeName;
	private int prizeCredits;

	public void initWithJson(JSONObject json) {
		lotteryID = json.optLong("lotteryID");
		expired = json.optBoolean("isExpired");
		winPrize = json.optBoolean("isWinPrize");
		prizeName = json.optString("prizeName");
		prizeCredits = json.optInt("prizeCredits");
	}

	public long getLotteryID() {
		return lotteryID;
	}

	public boolean isExpired() {
		return expired;
	}

	public boolean isWinPrize() {
		return winPrize;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public int getPrizeCredits() {
		return prizeCredits;
	}

	@Override
	public String toString() {
		return super.toString() + " lotteryID=" + lotteryID + " expired=" + expired + " winPrize=" + winPrize
				+ " prizeName=" + prizeName + " prizeCredits=" + prizeCredits;
	}
}
