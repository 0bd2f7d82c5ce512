package me.core.app.im.datatype.conference;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A scheduled conference call as the server's local cache JSON describes it. status: 0 and 1
 * upcoming, 2 to 4 over or cancelled. planTime in seconds.
 */
public class Conference implements Serializable {
	public String conferenceId;
	public String creatorId;
	public String creatorName;
	public String bridgeId;
	public String dialInNumber;
	public String theme;
	public String outline;
	public long planTime;
	public short remind;
	public int status;
	public ArrayList<ElraniaUser> elraniaUsers = new ArrayList<>();
	public ArrayList<PhoneUser> phoneUsers = new ArrayList<>();
	public ArrayList<EmailUser> emailUsers = new ArrayList<>();

	public String getJson() {
		return new Gson().toJson(this);
	}

	/**
	 * Fills this object from the JSON that getJson or the server wrote; the server keeps the
	 * attendees under "attendees" as elraniaUser, phoneUser and emailUser (addresses).
	 */
	public void parseJson(String json) {
		Gson gson = new GsonBuilder().registerTypeAdapter(Conference.class, (InstanceCreator<Conference>) type -> this).create();
		gson.fromJson(json, Conference.class);
		JsonObject attendees = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("attendees");
		if (attendees != null) {
			elraniaUsers = gson.fromJson(attendees.get("elraniaUser"), new TypeToken<ArrayList<ElraniaUser>>() {}.getType());
			phoneUsers = gson.fromJson(attendees.get("phoneUser"), new TypeToken<ArrayList<PhoneUser>>() {}.getType());
			if (elraniaUsers == null) elraniaUsers = new ArrayList<>();
			if (phoneUsers == null) phoneUsers = new ArrayList<>();
			emailUsers = new ArrayList<>();
			if (attendees.getAsJsonArray("emailUser") != null) {
				for (JsonElement address : attendees.getAsJsonArray("emailUser")) {
					EmailUser user = new EmailUser();
					user.email = address.getAsString();
					emailUsers.add(user);
				}
			}
		}
	}
}
