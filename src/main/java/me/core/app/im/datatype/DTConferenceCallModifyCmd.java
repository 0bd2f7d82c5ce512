package me.core.app.im.datatype;

import java.util.List;

import me.core.app.im.datatype.conference.ElraniaUser;
import me.core.app.im.datatype.conference.EmailUser;
import me.core.app.im.datatype.conference.PhoneUser;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTConferenceCallModifyCmd extends DTRestCallBase {
	public String conferenceId;
	public String thmem;
	public String outLine;
	public long planTime;
	public int remind;
	public String language;
	public int platformType;
	public String fromCountryCode;
	public String attendees;

	/**
	 * The attendees in the form the conference detail reply uses: elraniaUser and phoneUser
	 * objects, emailUser plain strings.
	 */
	public static String toJsonRep(List<ElraniaUser> elraniaUsers, List<PhoneUser> phoneUsers,
			List<EmailUser> emailUsers) {
		JSONObject json = new JSONObject();
		try {
			JSONArray elrania = new JSONArray();
			if (elraniaUsers != null) {
				for (ElraniaUser user : elraniaUsers) {
					elrania.put(new JSONObject().put("userName", user.userName).put("userId", user.userId));
				}
			}
			JSONArray phone = new JSONArray();
			if (phoneUsers != null) {
				for (PhoneUser user : phoneUsers) {
					phone.put(new JSONObject().put("phoneNumber", user.phoneNumber).put("countryCode", user.countryCode));
				}
			}
			JSONArray email = new JSONArray();
			if (emailUsers != null) {
				for (EmailUser user : emailUsers) {
					email.put(user.email);
				}
			}
			json.put("elraniaUser", elrania);
			json.put("phoneUser", phone);
			json.put("emailUser", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
