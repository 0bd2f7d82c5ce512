package me.syvovik.app.im.datatype;

import java.io.Serializable;

import me.syvovik.app.im.entity.HilightType;

/**
 * A Facebook friend of the user; userID is set when the friend uses the app too.
 */
public class DTSocialContactElement implements Serializable {
	public String displayName;
	public int mFacebookFriendsCount;
	public int mFacebookFriendsCommonCount;
	public String aboutMe;
	public String photoUrl;
	public long userID;
	public long publicUserId;
	public long socialID;
	public transient HilightType hilightType;
	public int uploadstate;

	@Override
	public String toString() {
		return "displayName=" + displayName + " mFacebookFriendsCount=" + mFacebookFriendsCount +
				" mFacebookFriendsCommonCount=" + mFacebookFriendsCommonCount + " aboutMe=" + aboutMe +
				" photoUrl=" + photoUrl + " userID=" + userID + " publicUserId=" + publicUserId +
				" socialID=" + socialID + " hilightType=" + hilightType + " uploadstate=" + uploadstate;
	}
}
