package me.core.app.im.datatype.conference;

import java.io.Serializable;

import me.core.app.im.entity.ContactListItemModel;

/**
 * A conference attendee in the pickers: type 1 app user, 2 phone number, 3 email.
 */
public class ConferenceCallContactModel implements Serializable {
	private ContactListItemModel contactModel;
	private int type;
	private String userId;
	private String userName;
	private String phoneNum;
	private String countryCode;
	private String email;

	public ContactListItemModel getContactModel() { return contactModel; }
	public void setContactModel(ContactListItemModel contactModel) { this.contactModel = contactModel; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPhoneNum() { return phoneNum; }
	public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
	public String getCountryCode() { return countryCode; }
	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
}
