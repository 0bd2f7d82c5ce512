package me.core.app.im.datatype;

import java.util.ArrayList;
import java.util.List;

import app.lottery2.LotteryRankEntry;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

/**
 * How many users won in a finished lottery, the credits they won and the top winners.
 */
public class DTLotteryQueryPrizeStatisticResponse extends DTRestCallBase {
	private int totalUser;
	private int totalCredits;
	private List<LotteryRankEntry> topUsers = new ArrayList<LotteryRankEntry>();

	public void initWithJson(JSONObject json) {
		totalUser = json.optInt("totalUser");
		totalCredits = json.optInt("totalCredits");
		topUsers = DTLotteryQueryCurrentStatisticResponse.parseTopUsers(json.optJSONArray("topUsers"));
	}

	public int getTotalUser() {
		return totalUser;
	}

	public int getTotalCredits() {
		return totalCredits;
	}

	public List<LotteryRankEntry> getTopUsers() {
		return topUsers;
	}

	@Override
	public String toString() {
		return super.toString() + " totalUser=" + totalUser + " totalCredits=" + totalCredits + " topUsers="
				+ topUsers.size();
	}
}
