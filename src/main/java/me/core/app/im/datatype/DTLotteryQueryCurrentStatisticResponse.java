package me.core.app.im.datatype;

import java.util.ArrayList;
import java.util.List;

import app.lottery2.LotteryRankEntry;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Today's purchase totals and the top buyers of the running lottery.
 */
public class DTLotteryQueryCurrentStatisticResponse extends DTRestCallBase {
	private int totalUser;
	private int totalCredits;
	private List<LotteryRankEntry> topUsers = new ArrayList<LotteryRankEntry>();

	public void initWithJson(JSONObject json) {
		totalUser = json.optInt("totalUser");
		totalCredits = json.optInt("totalCredits");
		topUsers = parseTopUsers(json.optJSONArray("topUsers"));
	}

	static List<LotteryRankEntry> parseTopUsers(JSONArray array) {
		List<LotteryRankEntry> list = new ArrayList<LotteryRankEntry>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new LotteryRankEntry(array.optJSONObject(i)));
		}
		return list;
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
