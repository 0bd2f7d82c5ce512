package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's free SMS mode and limits; freeSmsInfos holds the group SMS limits.
 */
public class DTFreeSMSInfoResponse extends DTRestCallBase {
	public int currentMode;
	public int supportFreeMode;
	public int canShowAd;
	public int freeLimitPerDay;
	public String overRate;
	public int changeToFreeModeLeftTime;
	public ArrayList<FreeSMSInfo> freeSmsInfos;

	public void fromJson(JSONObject json) {
		currentMode = json.optInt("currentMode");
		supportFreeMode = json.optInt("supportFreeMode");
		canShowAd = json.optInt("canShowAd");
		freeLimitPerDay = json.optInt("freeLimitPerDay");
		overRate = json.optString("overRate");
		changeToFreeModeLeftTime = json.optInt("waitingDays");
		JSONArray infos = json.optJSONArray("freeSmsInfos");
		if (infos != null) {
			freeSmsInfos = new ArrayList<FreeSMSInfo>();
			for (int i = 0; i < infos.length(); i++) {
				JSONObject obj = infos.optJSONObject(i);
				FreeSMSInfo info = new FreeSMSInfo();
				info.type = obj.optInt("type");
				info.limitSmsCount = obj.optInt("limitSmsCount");
				info.overRate = obj.optString("overRate");
				info.leftFreeCount = obj.optInt("leftFreeCount");
				freeSmsInfos.add(info);
			}
		}
	}

	@Override
	public String toString() {
		return super.toString() + " currentMode=" + currentMode + " supportFreeMode=" + supportFreeMode
				+ " canShowAd=" + canShowAd + " freeLimitPerDay=" + freeLimitPerDay + " overRate=" + overRate
				+ " changeToFreeModeLeftTime=" + changeToFreeModeLeftTime;
	}
}
