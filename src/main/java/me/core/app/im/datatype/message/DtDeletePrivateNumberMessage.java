/*
 * Message of type 1030 whose content is the JSON object {"phone": number}. setPrivateNumber
 * rebuilds the content on each call, and the static getter parses it back from any message.
 */
package me.core.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DTMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class DtDeletePrivateNumberMessage extends DTMessage {

	private static final String PHONE_NUMBER = "phone";

	private String mPrivateNumber;
	
	public DtDeletePrivateNumberMessage() {
		setMsgType(1030);
	}
	
	private String makeContent() {
		JSONObject jsonContent = new JSONObject();
		try {
			// A null number is dropped by org.json, which leaves the content "{}".
			jsonContent.put(PHONE_NUMBER, mPrivateNumber);
		} catch (JSONException e) {
			
		}
		
		return jsonContent.toString();
	}
	
	public void setPrivateNumber(String phone) {
		mPrivateNumber = phone;
		setContent(makeContent());
	}
	
	/**
	 * Returns "" when the content is not JSON or has no "phone" key, because getString throws in
	 * that case.
	 */
	public static String getPrivatePhoneNumber(DTMessage msg) {
		try {
			JSONObject json = new JSONObject(msg.getContent());
			return json.getString(PHONE_NUMBER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "";
	}
}
