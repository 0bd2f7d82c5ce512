/*
 * Reads the device owner's identity from the Android account list and the contacts profile. The
 * account helpers scan AccountManager and keep names that match the platform email pattern. The
 * profile path turns the profile's data rows into a UserProfile, which collects candidate emails,
 * names and phone numbers. getUserNameForSignUp tries the profile display name first and then an
 * email-shaped account name. Permission and lookup failures are caught and logged, so callers get
 * null, an empty value or zero instead of an exception.
 */
package me.core.app.im.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.stats.GaTracker;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;

public class AccountUtils {
	public static interface ProfileQuery {
		/**
		 * Column order here fixes the cursor indexes declared below; reordering one without the
		 * other makes the cursor getters read the wrong columns.
		 */
		String[] PROJECTION = {
				ContactsContract.CommonDataKinds.Email.ADDRESS,
				ContactsContract.CommonDataKinds.Email.IS_PRIMARY,

				ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
				ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,

				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,

				ContactsContract.CommonDataKinds.StructuredName.PHOTO_URI,

				ContactsContract.Data.MIMETYPE
				};

		int EMAIL = 0;
		int IS_PRIMARY_EMAIL = 1;

		int FAMILY_NAME = 2;
		int GIVEN_NAME = 3;

		int PHONE_NUMBER = 4;
		int IS_PRIMARY_PHONE_NUMBER = 5;

		int PHOTO = 6;

		int MIME_TYPE = 7;
	}
	private static final String TAG = "AccountUtils";

	/**
	 * Mutable collector filled one row at a time; the getters hand out the live lists held in the
	 * fields.
	 */
	public static class UserProfile {

		private Uri _possible_photo;

		private String _primary_email;
		private String _primary_name;
		private String _primary_phone_number;

		private List<String> _possible_emails = new ArrayList<String>();
		private List<String> _possible_names = new ArrayList<String>();
		private List<String> _possible_phone_numbers = new ArrayList<String>();

		public void addPossibleEmail(final String email) {
			addPossibleEmail(email, false);
		}

		public void addPossibleEmail(final String email,
				final boolean is_primary) {
			if (email == null)
				return;

			// A primary value is stored as the primary and also added to the candidates, so the
			// candidate list holds every non-null value; a later primary overwrites an earlier
			// one.
			if (is_primary) {
				_primary_email = email;
				_possible_emails.add(email);
			} else {
				_possible_emails.add(email);
			}
		}

		public void addPossibleName(final String name) {
			if (name == null)
				return;

			_possible_names.add(name);
		}

		public void addPossiblePhoneNumber(final String raw_phone_number) {
			if (raw_phone_number == null)
				return;

			_possible_phone_numbers.add(raw_phone_number);
		}

		public void addPossiblePhoneNumber(final String raw_phone_number, final boolean is_primary) {
			if (raw_phone_number == null)
				return;

			if (is_primary) {
				_primary_phone_number = raw_phone_number;
				_possible_phone_numbers.add(raw_phone_number);
			} else {
				_possible_phone_numbers.add(raw_phone_number);
			}

		}

		public void addPossiblePhoto(final Uri uri) {
			if (uri == null)
				return;

			// Keeps only the most recent non-null URI.
			_possible_photo = uri;
		}

		public List<String> possibleEmails() {
			return _possible_emails;
		}

		public List<String> possibleNames() {
			return _possible_names;
		}

		public List<String> possiblePhoneNumbers() {
			return _possible_phone_numbers;
		}

		public Uri possiblePhoto() {
			return _possible_photo;
		}

		public String primaryEmail() {
			return _primary_email;
		}

		public String primaryPhoneNumber() {
			return _primary_phone_number;
		}
	}

	/**
	 * Returns null, not an empty array, when the lookup throws.
	 */
	public static Account[] getAccountsByType(Context context, String type) {

		DTApplication.getInstance().getCurrentActivity();
		
		try {
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccountsByType(type);
			return accounts;
		} catch (Exception e) {
			TZLog.i(TAG, "permission_errgetAccountsByType:" + e.getMessage());
			return null;
		}

	}

	public static String getEmail(Context context) {
		Set<String> set = new HashSet<String>();
		try {
			AccountManager am = AccountManager.get(context);
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;

			for (Account account : am.getAccounts()) {
				if (emailPattern.matcher(account.name).matches()) {
					set.add(account.name);
				}
			}
		} catch (Exception e) {
			TZLog.d(TAG, "permission_errgetEmail:" + e.getMessage());
		}
		String email_str = set.toString();
		TZLog.d(TAG, "get accounts list is :" + email_str);
		return email_str;

	}

	private static Account getGoogleAccount(AccountManager am) {

		try {
			Account[] accounts = am.getAccountsByType("com.google");

			return null;

		} catch (Exception e) {
			TZLog.i(TAG, "permission_errgetGoogleAccount:" + e.getMessage());
			return null;
		}

	}

	@TargetApi(14)
	private static UserProfile getUserProfileOnIcsDevice(final Context context) {

		ContentResolver cr = context.getContentResolver();
		Cursor pCur;
		try {
			// Reads the owner profile's data rows, restricted by the selection to phone-number
			// rows and ordered so primary numbers come first.
			pCur = cr.query(android.net.Uri.withAppendedPath(
					ContactsContract.Profile.CONTENT_URI,
					ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
					AccountUtils.ProfileQuery.PROJECTION,
					ContactsContract.Data.MIMETYPE + "=?",
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
					ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " DESC");
		} catch (Exception e2) {
			TZLog.d(TAG, "permission_errgetUserProfileOnIcsDevice:" + e2.getMessage());
			pCur = null;
		}

		UserProfile user_profile = new UserProfile();

		if (null == pCur)
			return user_profile;

		while (pCur.moveToNext()) {
			final String mimetype = pCur
					.getString(AccountUtils.ProfileQuery.MIME_TYPE);

			// Dispatches each row on its MIME type, and each kind reads its own columns from the
			// shared projection.
			if (mimetype.equals(CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
				String email = pCur.getString(AccountUtils.ProfileQuery.EMAIL);
				int isPrimary = pCur.getInt(AccountUtils.ProfileQuery.IS_PRIMARY_EMAIL);
				
				// A positive IS_PRIMARY flag marks the value as primary.
				user_profile.addPossibleEmail(email, isPrimary > 0 ? true : false);

			} else if (mimetype
					.equals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
				String last_name = pCur.getString(AccountUtils.ProfileQuery.FAMILY_NAME);
				String first_name = pCur.getString(AccountUtils.ProfileQuery.GIVEN_NAME);

				// Given name first, e.g. GIVEN_NAME "Ada" and FAMILY_NAME "Lovelace" give "Ada
				// Lovelace".
				user_profile.addPossibleName(first_name + " " + last_name);

			} else if (mimetype
					.equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
				String phone = pCur
						.getString(AccountUtils.ProfileQuery.PHONE_NUMBER);
				int isPrimary = pCur.getInt(AccountUtils.ProfileQuery.IS_PRIMARY_PHONE_NUMBER);			
				user_profile.addPossiblePhoneNumber(phone
						, isPrimary > 0 ? true : false);
			} else if (mimetype
					.equals(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
				// photo rows are not collected
			}

		}

		pCur.close();

		return user_profile;
	}

	private static UserProfile getUserProfileOnGingerbreadDevice(
			final Context context) {
		// One Matcher is reset for each account name instead of allocating a new one per name.
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		final Matcher matcher = emailPattern.matcher("");

		final String accountType = "com.google";

		final Account[] accounts = getAccountsByType(context, accountType);

		UserProfile user_profile = new UserProfile();

		for (Account account : accounts) {
			if (matcher.reset(account.name).matches()) {
				user_profile.addPossibleEmail(account.name);
			}
		}

		return user_profile;
	}

	/**
	 * Returns the first account name that is a valid email address, in AccountManager order, or
	 * null if none matches or any Throwable is raised.
	 */
	public static String getSuitEmail(Context context) {
		String email = null;
		try {
			AccountManager am = AccountManager.get(context);
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;

			Account account = getGoogleAccount(am);

			if (account != null) {
				return account.name;
			}

			for (Account scanAccount : AccountManager.get(context)
					.getAccounts()) {
				if (emailPattern.matcher(scanAccount.name).matches()) {
					return scanAccount.name;
				}
			}
		} catch (Throwable e) {
			TZLog.e(TAG, e.getMessage());
		}

		return email;
	}

	public static String getUserNameForSignUp(Context context) {
		// Starts empty, so both the no-profile path and the catch block return an empty string
		// rather than null.
		String name = "";
		try {

			Cursor c = context
					.getContentResolver()
					.query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);

			// Uses only the first profile row's DISPLAY_NAME.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				name = c.getString(c
						.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME));
			} else {
				name = "";
			}
			if (c != null) {
				c.close();
			}

			// Falls back to an account email only when the profile gave no name, and only a Gmail
			// address is turned into a name.
			if (StringUtils.isEmpty(name)) {
				String account_name = getSuitEmail(context);
				if (!StringUtils
						.isEmpty(account_name)) {
					if(account_name.contains("@gmail.com")){
					name = account_name.replace("@gmail.com", "");
					GaTracker.getInstance().sendEvent("auto_get_user_name", "auto_get_user_name_success_google_name", null, 0L);
					}
				}
			
			}
			else{
				// Each source of the name is reported under its own analytics label.
				GaTracker.getInstance().sendEvent("auto_get_user_name", "auto_get_user_name_success_contacts_name", null, 0L);
			}

			return name;

		} catch (Exception e) {
			TZLog.i(TAG, "permission_err" + e.getMessage());

			return name;
		}

	}

	public static UserProfile getUserProfile(final Context context) {
		final UserProfile user_profile = getUserProfileOnIcsDevice(context);

		return user_profile;
	}

	/**
	 * Counts accounts of every type and reports 0 when the lookup fails.
	 */
	public static int getSocialAccountCount(Context context) {
		int count = 0;

		try {
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccounts();
			count = accounts.length;
			TZLog.i(TAG, "get Account length is : " + count);

		} catch (Exception e) {
			TZLog.i(TAG, "permission_errgetSocialAccountCount" + e.getMessage());
		}
		return count;
	}
}
