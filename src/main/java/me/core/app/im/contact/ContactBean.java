package me.core.app.im.contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import app.contacts.ContactFieldKeys;

/**
 * A contact from the phone's address book, as read by ContactQueryHandler and as sent in a chat
 * contact card (Gson writes and reads these fields). Each list entry maps ContactFieldKeys to
 * values, for example personPhoneLabel and personPhone.
 */
public class ContactBean implements Serializable {
	private String userId;
	private String kind;
	private String displayName;
	private String prefix;
	private String firstName;
	private String middlename;
	private String lastname;
	private String suffix;
	private String firstnamePhonetic;
	private String lastnamePhonetic;
	private String nickname;
	private String organization;
	private String department;
	private String jobtitle;
	private String birthday;
	private String note;
	private String image;
	private ArrayList<Map<String, String>> phoneArray;
	private ArrayList<Map<String, String>> emailArray;
	private ArrayList<Map<String, String>> addressArray;
	private ArrayList<Map<String, String>> urlArray;
	private ArrayList<Map<String, String>> dateArray;
	private ArrayList<Map<String, String>> imArray;

	public String getUserId() { return userId; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastname() { return lastname; }
	public void setLastname(String lastname) { this.lastname = lastname; }
	public String getOrganization() { return organization; }
	public void setOrganization(String organization) { this.organization = organization; }
	public String getJobtitle() { return jobtitle; }
	public void setJobtitle(String jobtitle) { this.jobtitle = jobtitle; }
	public String getImage() { return image; }
	public ArrayList<Map<String, String>> getPhoneArray() { return phoneArray; }
	public void setPhoneArray(ArrayList<Map<String, String>> list) { phoneArray = list; }
	public ArrayList<Map<String, String>> getEmailArray() { return emailArray; }
	public void setEmailArray(ArrayList<Map<String, String>> list) { emailArray = list; }
	public ArrayList<Map<String, String>> getAddressArray() { return addressArray; }
	public void setAddressArray(ArrayList<Map<String, String>> list) { addressArray = list; }
	public void setUrlArray(ArrayList<Map<String, String>> list) { urlArray = list; }
	public void setDateArray(ArrayList<Map<String, String>> list) { dateArray = list; }
	public void setImArray(ArrayList<Map<String, String>> list) { imArray = list; }
	public void setKind(String kind) { this.kind = kind; }
	public void setPrefix(String prefix) { this.prefix = prefix; }
	public void setMiddlename(String middlename) { this.middlename = middlename; }
	public void setSuffix(String suffix) { this.suffix = suffix; }
	public void setFirstnamePhonetic(String s) { firstnamePhonetic = s; }
	public void setLastnamePhonetic(String s) { lastnamePhonetic = s; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public void setDepartment(String department) { this.department = department; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public void setNote(String note) { this.note = note; }

	/** The number of the index-th phone entry, or null when there is none. */
	public String getPhoneNumberAt(int index) {
		if (phoneArray == null || index < 0 || index >= phoneArray.size()) {
			return null;
		}
		return phoneArray.get(index).get(ContactFieldKeys.personPhoneKey);
	}
}
