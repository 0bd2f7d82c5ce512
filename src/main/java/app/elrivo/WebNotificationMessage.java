/*
 * Holds one web notification: the id, content and raw JSON metadata given at construction, plus
 * the error code, type and registration phone that parse fills in. Callers construct it, then call
 * parse before reading those three fields, which stay 0 or null until then.
 */
package app.elrivo;

import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class WebNotificationMessage {
	public int type;
	public int errorCode;
	public String regPhone;
	public String content;
	public long msgId;
	public String metaData;

	public WebNotificationMessage(long msgId, String content, String metaData) {
		this.content = content;
		this.msgId = msgId;
		this.metaData = metaData;
	}

	/**
	 * Empty hook, called last in parseMetaData with the parsed object so that an override can read
	 * further keys.
	 */
	public void parseExtra(JSONObject json){}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getRegPhone() {
		return regPhone;
	}

	public void parse() {

		parseMetaData();

	}
	
	public void parseMetaData() {

		try {
			
			// Keys are read in order, and a missing or mistyped key throws, so fields after it
			// keep their defaults while earlier ones stay set.
			JSONObject object = new JSONObject(metaData);
			
			setErrorCode(object.getInt("errorcode"));
			
			setType(object.getInt("type"));
			
			setRegPhone(object.getString("regphone"));
			
			parseExtra(object);
			
		} catch (Exception exception) {
			String err = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(exception);
			String tag = "WebNotificationMessage";
			TZLog.e(tag,"parseMetaData exception e =" + err);
		}
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setRegPhone(String regPhone) {
		this.regPhone = regPhone;
	}
}
