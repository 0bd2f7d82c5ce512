package me.syvovik.app.im.datatype;

/**
 * A user named in a friend or block request.
 */
public class DTUserItem {
	public long userID;
	public long elraniaID;
	public String displayName;

	public DTUserItem(long userID, long elraniaID, String displayName) {
		this.userID = userID;
		this.elraniaID = elraniaID;
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		return "userID=" + userID + " elraniaID=" + elraniaID + " displayName=" + displayName;
	}
}
