package me.syvovik.app.im.datatype;

public class DTGroupContact {
	public long userID;
	public long contactId;
	public long elraniaID;
	public String displayName;
}
