package me.syvovik.app.im.datatype;

public class DTFriend {
	public int hdHeadImgVersion;
	public long userId;
	public long dingonteId;
	public String displayName;
	public String md5PhoneNumber;
	public String md5PhoneNumber2;
	public String md5Email;
	public long facebookId;
	public int flag;
	public int devicesVersionCode;
	public int profileVersionCode;
	public int areaCode;
	public int countryCode;
	public int localProfileVersionCode;
	public int presenceStatus;
	public long loginTime;
	public int type;
	public int localHdVer;
	public String nickName;
	public String photoUrl;
}
