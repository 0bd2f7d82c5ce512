package me.core.app.im.datatype;

import java.io.Serializable;
import java.util.ArrayList;

import me.core.app.im.lottery.models.Lottery;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lotteries of the user, the current lottery id and the server time used to count down.
 */
public class DTLotteryGetLotteryListResponse extends DTRestCallBase implements Serializable {
	private long currentLotteryID;
	private long correctingTimeGMT;
	private ArrayList<Lottery> lotteryList;

	public void initJson(JSONObject json) {
		currentLotteryID = json.optLong("currentLotteryID");
		correctingTimeGMT = json.optLong("correctingTimeGMT");
		JSONArray list = json.optJSONArray("lotteryList");
		if (list != null) {
			lotteryList = new ArrayList<Lottery>();
			for (int i = 0; i < list.length(); i++) {
				lotteryList.add(new Lottery(list.optJSONObject(i)));
			}
		}
	}

	public long getCurrentLotteryID() {
		return currentLotteryID;
	}

	public long getCorrectingTimeGMT() {
		return correctingTimeGMT;
	}

	public ArrayList<Lottery> getLotteryList() {
		return lotteryList;
	}

	/**
	 * The lottery with the latest run time, or null when the list is empty.
	 */
	public Lottery getLatestLottery() {
		Lottery latest = null;
		if (lotteryList != null) {
			for (Lottery lottery : lotteryList) {
				if (latest == null || lottery.getRunTime() > latest.getRunTime()) {
					latest = lottery;
				}
			}
		}
		return latest;
	}

	@Override
	public String toString() {
		return super.toString() + " currentLotteryID=" + currentLotteryID + " correctingTimeGMT=" + correctingTimeGMT
				+ " lotteryList=" + (lotteryList == null ? 0 : lotteryList.size());
	}
}
