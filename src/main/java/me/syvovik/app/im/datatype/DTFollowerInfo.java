package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A user who follows me (a friend request), as stored in the follower table.
 */
public class DTFollowerInfo implements Serializable {
	public long userID;
	public long elraniaID;
	public String displayName;
	public String sortKey;
	public int presenceStatus;
	public long loginedTime;
	public int profileVerCode;
	public int inviteStatus;
	public byte[] photo;
	public int isHeadimgDownloadSucess;
	public int hdHeadImgVersion;
	public int reserved1;

	public DTFollowerInfo() {
	}

	public DTFollowerInfo(long userID, long elraniaID, String displayName, int presenceStatus, long loginedTime,

			int profileVerCode, int inviteStatus, byte[] photo, int isHeadimgDownloadSucess, int reserved1) {
		this.userID = userID;
		this.elraniaID = elraniaID;
		this.displayName = displayName;
		this.presenceStatus = presenceStatus;
		this.loginedTime = loginedTime;
		this.profileVerCode = profileVerCode;
		this.inviteStatus = inviteStatus;
		this.photo = photo;
		this.isHeadimgDownloadSucess = isHeadimgDownloadSucess;
		this.reserved1 = reserved1;
	}

	@Override
	public String toString() {
		return "userID=" + userID + " elraniaID=" + elraniaID + " displayName=" + displayName + " sortKey=" + sortKey +
				" presenceStatus=" + presenceStatus + " loginedTime=" + loginedTime +
				" profileVerCode=" + profileVerCode + " inviteStatus=" + inviteStatus + " photo=" + photo +
				" isHeadimgDownloadSucess=" + isHeadimgDownloadSucess + " hdHeadImgVersion=" + hdHeadImgVersion +
				" reserved1=" + reserved1;
	}
}
