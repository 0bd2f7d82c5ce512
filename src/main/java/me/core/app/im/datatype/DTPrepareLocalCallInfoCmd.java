package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DTPrepareLocalCallInfoCmd extends DTRestCallBase {
	public String localCallInfo;

	public static String makeJsonRep(int cc, String number, int localDirect, int localTec, int freeRate, String info) {
		JSONObject json = new JSONObject();
		try {
			json.put("cc", cc);
			json.put("number", number);
			json.put("localDirect", localDirect);
			json.put("localTec", localTec);
			json.put("freeRate", freeRate);
			json.put("info", info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
