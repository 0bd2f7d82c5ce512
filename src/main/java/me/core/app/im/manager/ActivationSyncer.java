package me.core.app.im.manager;

import app.callhistory.db.ContactDbManager;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

/**
 * After a phone number or email is bound to the account, puts it into the user's profile, stores
 * the profile and uploads it, so the profile shows what the account is bound to.
 */
public class ActivationSyncer {

	public static void syncPhoneActivation() {
		DTUserProfileInfo p = MyProfileManager.getProfile();
		p.phone = AccountManager2.getInstance().getPendingAdInfo();
		saveAndUpload(p);
	}

	public static void syncSecondPhoneActivation() {
		saveAndUpload(MyProfileManager.getProfile());
	}

	public static void syncEmailActivation() {
		DTUserProfileInfo p = MyProfileManager.getProfile();
		p.emailLocal = AccountManager2.getInstance().getActivatedEmail();
		saveAndUpload(p);
	}

	private static void saveAndUpload(DTUserProfileInfo p) {
		ContactDbManager.saveDtUserProfileAsync(p);
		ContactManager.uploadMyProfile2();
	}
}
