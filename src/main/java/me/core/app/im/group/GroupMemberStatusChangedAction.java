/*
 * Mutable record of one pending group member status change: phone number, change type, group type,
 * raw type and group id. It has getters, setters and a toString that GroupCache writes to its
 * logs.
 */
package me.core.app.im.group;

/**
 * Gson fills these fields from the cache file. Without an equals override, list removal in
 * GroupCache matches by object identity.
 */
public class GroupMemberStatusChangedAction {
	private String phoneNumber;
	private int statusChangeType;
	private int groupType;
	private int rawType;

	private long groupId;
	
	public long getGroupId() {
		return groupId;
	}
	public int getGroupType() {
		return groupType;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public int getRawType() {
		return rawType;
	}
	public int getStatusChangeType() {
		return statusChangeType;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public void setRawType(int rawType) {
		this.rawType = rawType;
	}
	public void setStatusChangeType(int statusChangeType) {
		this.statusChangeType = statusChangeType;
	}
	
	/**
	 * Joins all five fields into one line for logging.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("phoneNumber = "+phoneNumber);
		sb.append(" statusChangeType = "+statusChangeType);
		sb.append(" groupType = "+groupType);
		sb.append(" rawType = "+rawType);
		sb.append(" groupId = "+groupId);
		return sb.toString();
	}
}
