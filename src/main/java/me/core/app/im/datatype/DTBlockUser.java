package me.core.app.im.datatype;

public class DTBlockUser {
	public long userID;
	public long elraniaID;
	public String displayName;

	public DTBlockUser() {
	}

	public DTBlockUser(long userID, long elraniaID, String displayName) {
		this.userID = userID;
		this.elraniaID = elraniaID;
		this.displayName = displayName;
	}
}
