package me.syvovik.app.im.datatype;

public class DTUserProfileInfo {
	public long userID;
	public long elraniaID;
	public String birthday;
	public int age;
	/** 0 male, 1 female, 2 other; -1 while not set. */
	public int gender = -1;
	public int marital;
	public String address_city;
	public String fromAddr;
	public String fullName = "";
	public String company;
	public String school;
	public String address_country;
	public String address_state;
	public String aboutme;
	public int profileVerCode;
	public int complementBonus;
	public String emailUnverified;
	public String emailLocal;
	public String facebookJsonInfo;
	public String feeling;
	public String bgPhotoList;
	public long activeTime;
	public int hdHeadImgVersion;
	public String facebookName;
	public String phone;
	public int updateFlag;
	/** Gender and age picked on the credit profile screen but not yet uploaded; -1 and 0 mean none. */
	public int genderTemp = -1;
	public int ageTemp;

	public String getFullName() {
		return fullName;
	}

	public long getUserID() {
		return userID;
	}

	/**
	 * A profile the server found: it has a user id.
	 */
	public boolean isValid() {
		return userID != 0;
	}

	@Override
	public String toString() {
		return "userID=" + userID + " elraniaID=" + elraniaID + " birthday=" + birthday + " age=" + age +
				" gender=" + gender + " marital=" + marital + " address_city=" + address_city +
				" fromAddr=" + fromAddr + " fullName=" + fullName + " company=" + company + " school=" + school +
				" address_country=" + address_country + " address_state=" + address_state + " aboutme=" + aboutme +
				" profileVerCode=" + profileVerCode + " complementBonus=" + complementBonus +
				" emailUnverified=" + emailUnverified + " emailLocal=" + emailLocal +
				" facebookJsonInfo=" + facebookJsonInfo + " feeling=" + feeling + " bgPhotoList=" + bgPhotoList +
				" activeTime=" + activeTime + " hdHeadImgVersion=" + hdHeadImgVersion +
				" facebookName=" + facebookName + " phone=" + phone + " updateFlag=" + updateFlag;
	}
}
