package me.syvovik.app.im.contact;

import java.util.ArrayList;

import me.core.app.im.entity.ContactListItemModel;

/**
 * An app user or group known to this device that need not be a friend: a stranger who wrote, a
 * group (with its members as child users), or a friend whose relation was deleted. The delete
 * string says which side deleted the relation: "master" when this user did, "slave" when the
 * other did, empty when none.
 */
public class DTContact extends ContactListItemModel {
	private static final String DELETE_MASTER = "master";
	private static final String DELETE_SLAVE = "slave";

	private int countryCode;
	private String phoneNumber;
	private boolean group;
	private ArrayList<DTContact> childUsers;
	private String sentInviteDay;
	private String deleteMasterSlaveStr = "";

	public static String getIsDeleteMasterStr(boolean deleteMaster) {
		return deleteMaster ? DELETE_MASTER : DELETE_SLAVE;
	}

	public int getCountryCode() { return countryCode; }
	public void setCountryCode(int countryCode) { this.countryCode = countryCode; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public void setDisplayName(String name) { setContactName(name); }
	public boolean isGroup() { return group; }
	public void setIsGroup(boolean group) { this.group = group; }
	public ArrayList<DTContact> getChildUsers() { return childUsers; }
	public void setChildUsers(ArrayList<DTContact> users) { childUsers = users; }
	public void setSenedInviteDay(String day) { sentInviteDay = day; }
	public String getDeleteMasterSlaveStr() { return deleteMasterSlaveStr; }
	public void setDeleteMasterSlaveStr(String str) { deleteMasterSlaveStr = str == null ? "" : str; }
	public boolean isDeleteMaster() { return DELETE_MASTER.equals(deleteMasterSlaveStr); }
	public void setIsDeleteMaster(boolean deleteMaster) { deleteMasterSlaveStr = getIsDeleteMasterStr(deleteMaster); }
	public boolean isDeleteFriend() { return !deleteMasterSlaveStr.isEmpty(); }
}
