/*
 * Copies the voicemail and auto-reply fields of a PrivatePhoneItemOfMine into a JSONObject, and
 * separately parses a JSON string into a JSONObject; the two static helpers do not call each
 * other.
 */
package me.core.app.im.phonenumber.privatephone;

import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VoicemailJsonHelper {

  /**
   * Null input gives null. A JSONException is logged, and the object is returned with whatever
   * keys were put before the failure.
   */
  public static JSONObject toJsonObject(PrivatePhoneItemOfMine ofMine) {
    if (ofMine == null) {
      return null;
    }
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("defaultGreetings", ofMine.defaultGreetings);
      jsonObject.put("voicemailStatus", ofMine.getVoicemailStatus());
      jsonObject.put("voicemailExpireTime", ofMine.voicemailExpireTime);
      jsonObject.put("useVoicemail", ofMine.getUseVoicemail());
      jsonObject.put("voicemailId", ofMine.getVoicemailId());
      jsonObject.put("autoSMSReply", ofMine.autoSMSReply);
      jsonObject.put("autoSMSContent", ofMine.autoSMSContent);
      jsonObject.put("voicemailType", ofMine.voicemailType);
    } catch (JSONException e) {
      TZLog.e("VoicemailJsonAction", "toJsonObject excepton = " + ExceptionUtils.getFullStackTrace(e));
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * Null or empty input gives null; malformed text throws JSONException to the caller.
   */
  public static JSONObject fromJsonString(String jsonString) throws JSONException {
    JSONObject jsonObject = null;
    if (jsonString != null && !jsonString.isEmpty()) {
      jsonObject = new JSONObject(jsonString);
    }

    return jsonObject;
  }
}
