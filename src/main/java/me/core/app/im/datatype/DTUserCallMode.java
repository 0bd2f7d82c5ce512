package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's free call allowance: daily limit, today's use, and the destination codes counted as
 * high cost. The flags are BOOL values.
 */
public class DTUserCallMode extends DTRestCallBase {
	public int freeLimitPerDay;
	public int todayUsedCount;
	public ArrayList highDesCodeList;
	public int showBanner;
	public int currentCallMode;
	public int supportFreeCallMode;

	public void fromJson(JSONObject json) {
		freeLimitPerDay = json.optInt("freeLimitPerDay");
		todayUsedCount = json.optInt("todayUsedCount");
		showBanner = json.optInt("showBanner");
		currentCallMode = json.optInt("currentCallMode");
		supportFreeCallMode = json.optInt("supportFreeCallMode");
		JSONArray codes = json.optJSONArray("highDesCodeList");
		highDesCodeList = new ArrayList();
		for (int i = 0; codes != null && i < codes.length(); i++) {
			highDesCodeList.add(codes.optString(i));
		}
	}
}
