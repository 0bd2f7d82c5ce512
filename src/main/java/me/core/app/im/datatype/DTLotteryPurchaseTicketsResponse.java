package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class DTLotteryPurchaseTicketsResponse extends DTRestCallBase {
	private long lotteryID;
	private long runTime;
	private int totalCount;
	private String couponUseFlag;

	public void initWithJson(JSONObject json) {
		lotteryID = json.optLong("lotteryID");
		runTime = json.optLong("runTime");
		totalCount = json.optInt("totalCount");
		couponUseFlag = json.optString("couponUseFlag");
	}

	public long getLotteryID() {
		return lotteryID;
	}

	public long getRunTime() {
		return runTime;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public String getCouponUseFlag() {
		return couponUseFlag;
	}

	@Override
	public String toString() {
		return super.toString() + " lotteryID=" + lotteryID + " runTime=" + runTime + " totalCount=" + totalCount
				+ " couponUseFlag=" + couponUseFlag;
	}
}
