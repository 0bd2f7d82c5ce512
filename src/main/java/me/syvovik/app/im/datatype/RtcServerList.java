package me.syvovik.app.im.datatype;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The RTC servers the server offers for one session type and role; serverIdList holds the id of
 * the server at the same index of serverIpList.
 */
public class RtcServerList {
	public int sessionType;
	public int isHostRole;
	public String isoCountryCode;
	public ArrayList<String> serverIpList;
	public ArrayList<Long> serverIdList;
	public long startPingTime;

	/**
	 * 0 when the ip is not in the list.
	 */
	public long getServerIdByIp(String ip) {
		if (serverIpList == null || serverIdList == null) {
			return 0;
		}
		int i = serverIpList.indexOf(ip);
		return i >= 0 && i < serverIdList.size() ? serverIdList.get(i) : 0;
	}

	/**
	 * The list as JSON text, or null when it can't be built.
	 */
	public static String toJsonRep(RtcServerList list) {
		try {
			JSONObject json = new JSONObject();
			json.put("sessionType", list.sessionType);
			json.put("isHostRole", list.isHostRole);
			json.put("isoCountryCode", list.isoCountryCode);
			json.put("serverIpList", new JSONArray(list.serverIpList == null ? new ArrayList<String>() : list.serverIpList));
			json.put("serverIdList", new JSONArray(list.serverIdList == null ? new ArrayList<Long>() : list.serverIdList));
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "sessionType=" + sessionType + " isHostRole=" + isHostRole + " isoCountryCode=" + isoCountryCode
				+ " serverIpList=" + serverIpList + " serverIdList=" + serverIdList;
	}
}
