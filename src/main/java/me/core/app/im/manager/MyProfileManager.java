package me.core.app.im.manager;

import android.text.TextUtils;

import app.callhistory.db.ContactDbManager;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForCountryCode;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

/**
 * The signed-in user's own profile. It is read from the dt_user_profile table on first use and
 * stored back there; the server copy is updated through ContactManager's upload.
 */
public class MyProfileManager {
	private static final MyProfileManager INSTANCE = new MyProfileManager();
	private static DTUserProfileInfo profile;

	public static MyProfileManager getInstance() {
		return INSTANCE;
	}

	public String getFullName() {
		return getProfile().getFullName();
	}

	public static DTUserProfileInfo getProfile() {
		if (profile == null) {
			loadCurrentUser();
		}
		return profile;
	}

	public static DTUserProfileInfo getMyProfile() {
		return getProfile();
	}

	public static DTUserProfileInfo getCurrentUser() {
		return profile;
	}

	public static void setProfile(DTUserProfileInfo userProfile) {
		profile = userProfile;
	}

	/** Reads the profile stored for the current user id; before activation or when none is stored it is empty. */
	public static void loadCurrentUser() {
		String userId = DtAppInfo.getInstance().getUserId();
		profile = TextUtils.isEmpty(userId) ? null : ContactDbManager.getDtUserProfile(Long.parseLong(userId));
		if (profile == null) {
			profile = new DTUserProfileInfo();
		}
	}

	public static boolean hasHeadImg() {
		return HeadImgMgr.getInstance().hasHeadImg(getProfile().userID, HeadImgMgr.HeaderType.Elrania);
	}

	/** Every field the profile screens ask for is filled in. */
	public static boolean hasCompleteProfile() {
		DTUserProfileInfo p = getProfile();
		return !TextUtils.isEmpty(p.bgPhotoList) && hasHeadImg() && !TextUtils.isEmpty(p.fullName)
				&& !TextUtils.isEmpty(p.feeling) && p.gender != -1 && !TextUtils.isEmpty(p.birthday)
				&& !TextUtils.isEmpty(p.address_city) && !TextUtils.isEmpty(p.fromAddr) && p.marital > 0;
	}

	/** Sets the ids and the country of a newly activated account and stores the profile. */
	public static void refreshProfileCountry(long userId, long elraniaId, short countryCode) {
		DTUserProfileInfo p = getProfile();
		p.userID = userId;
		p.elraniaID = elraniaId;
		p.address_country = ToolsForCountryCode.getCountryNameForCountryCode(countryCode);
		ContactDbManager.saveDtUserProfileAsync(p);
	}

	public static void savePasswordActivationProfile(long userId, long elraniaId, short countryCode) {
		refreshProfileCountry(userId, elraniaId, countryCode);
	}

	public static void updateProfileCountry(long userId, long elraniaId, short countryCode) {
		refreshProfileCountry(userId, elraniaId, countryCode);
	}

	public static void saveProfileWithCountryAndUpload(long userId, long elraniaId, short countryCode) {
		refreshProfileCountry(userId, elraniaId, countryCode);
		ContactManager.uploadMyProfile2();
	}

	public static void saveProfileIdentityAndUpload(long userId, long elraniaId, short countryCode) {
		saveProfileWithCountryAndUpload(userId, elraniaId, countryCode);
	}

	/** Sends the profile again when the last upload did not succeed. */
	public static void uploadFailedProfileIfNeeded() {
		if (SharedPreferencesUtil.readMyProfileUploadFailedFlag()) {
			ContactManager.uploadMyProfileWithTag();
		}
	}
}
