/*
 * Writes a named phone entry into the Android contacts provider and passes the raw contact id to
 * the app's contact database. createContact calls hasContactWithName2 first. A match stores that
 * row's raw contact id in the shared static rawContactId, and the new number is added to that raw
 * contact. No match inserts a fresh raw contact, then a name row, then a phone row. The statics
 * are shared by every instance, so the lookup must run right before the id is read.
 */
package app.contact2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

import app.callhistory.db.ContactDbManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class ContactCreator {
	/**
	 * Created lazily by getInstance, which keeps the context from its first call for all later
	 * calls.
	 */
	public static ContactCreator instance;
	public ContentResolver resolver = null;
	public Context context;
	/**
	 * Set by hasContactWithName2 on a match and by createContact after an insert; the
	 * ContactDbManager call at the end of createContact reads it.
	 */
	public static String rawContactId = "";
	public static String defaultContactName;
	public static String unknownContactName;
	public static Uri lastInsertedUri;

	public final static int unknownContactResId = R.string.unknow_contact;
	
	public static ContactCreator getInstance(Context context) {
		if (instance == null) {
			instance = new ContactCreator(context);
		}
		return instance;
	}

	public ContactCreator(Context context) {
		// Both fallback names are resolved here and kept in statics, so a later constructor call
		// overwrites them for every user.
		defaultContactName = context
				.getResources().getString(R.string.elrania_contact_name);
		unknownContactName = context
				.getResources().getString(unknownContactResId);		
		this.context = context;
		this.resolver = context.getContentResolver();
	}


	public void createContact(String name2, String num, String tag,
			String callerLabel) {		
		String name = name2;
		String label = tag;
		// A null or empty name becomes defaultContactName, and a null or empty tag falls back to
		// callerLabel, so createContact(null, "555", "", "Work") stores the default name with
		// label Work.
		if (name == null || name.isEmpty()) {
			name = defaultContactName;
		}

		if (label == null || label.isEmpty()) {
			label = callerLabel;
		}

		if (num != null) {
			TZLog.i("ContactCreatorForLocalCall", "calling---createContact, name is: "
					+ name + "; num is:" + num);
		}

		ContentValues values = new ContentValues();
		String nameOfSysContact = name;
		try {
			if (!hasContactWithName2(nameOfSysContact)) {
				TZLog.i("ContactCreatorForLocalCall",
						"false--hasContactWithName(nameOfSysContact)");
				
				// An empty ContentValues is enough: the provider creates the raw contact row and
				// returns its URI, whose last segment is the new id.
				lastInsertedUri = resolver.insert(RawContacts.CONTENT_URI, values);
				
				rawContactId = String.valueOf(ContentUris
						.parseId(lastInsertedUri));
				// 往data表入姓名数据
				values.clear();
				values.put(StructuredName.RAW_CONTACT_ID,
						Long.parseLong(rawContactId));

				values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.GIVEN_NAME, nameOfSysContact);
				resolver.insert(Data.CONTENT_URI, values);
				values.clear();
				values.put(Data.RAW_CONTACT_ID,
						Long.parseLong(rawContactId));
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				// 往data表入电话数据，如果num为空，也要插入数据库
				values.put(Phone.NUMBER, num);
				values.put(Phone.TYPE, Phone.TYPE_CUSTOM);
				values.put(Phone.LABEL, label);
				resolver.insert(Data.CONTENT_URI, values);
				values.clear();
			} else {
				TZLog.i("ContactCreatorForLocalCall",
						"true---hasContactWithName(name)");
				ContentValues values_for_insert_num = new ContentValues();
				TZLog.d("ContactCreatorForLocalCall", "rawContactId is "
						+ rawContactId);
				values_for_insert_num.put(Data.RAW_CONTACT_ID,
						Long.parseLong(rawContactId));
				values_for_insert_num.put(
						Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				// 如果num为空，也要插入数据库
				values_for_insert_num.put(Phone.NUMBER, num);
				values_for_insert_num.put(Phone.TYPE, Phone.TYPE_CUSTOM);
				values_for_insert_num.put(Phone.LABEL, label);
				Uri uri = resolver.insert(Data.CONTENT_URI,
						values_for_insert_num);
				values_for_insert_num.clear();
				TZLog.d("ContactCreatorForLocalCall", String.valueOf(uri));
			}
			ArrayList<ContactInfo> elrania_phoneContactList = new ArrayList<ContactInfo>();
			long rawIdLong = Long.parseLong(rawContactId);
			ContactDbManager.saveSystemContact(elrania_phoneContactList, rawIdLong);
		} catch (Throwable e) {
			TZLog.i("ContactCreatorForLocalCall",
					"permission_err:" + e.getMessage());
		}
	}

	public boolean hasContactWithName2(String name) {
		TZLog.i("ContactCreatorForLocalCall", "hasNameEasy called");
		String[] PROJECTION = new String[] { Data.DATA1, Data.RAW_CONTACT_ID };
		Cursor cusNameWithRawId = null;
		boolean isExists = false;
		try {
			// Exact match on DATA1 (the display name) of name rows only.
			cusNameWithRawId = resolver.query(Data.CONTENT_URI,
					PROJECTION, Data.MIMETYPE + " = ? AND " + Data.DATA1 + " = ?",
					new String[] { StructuredName.CONTENT_ITEM_TYPE, name }, null);
		} catch (Exception e1) {

		}
		// Only the first matching row is used; its RAW_CONTACT_ID, column 1 of the projection,
		// becomes rawContactId. A failed query leaves the cursor null and the result false.
		if (cusNameWithRawId != null && cusNameWithRawId.moveToNext()) {
			TZLog.d("ContactCreatorForLocalCall",
					"cursor length is " + cusNameWithRawId.getCount());
			isExists = true;
			rawContactId = cusNameWithRawId.getString(1);
			cusNameWithRawId.close();
		} else if (cusNameWithRawId != null) {
			cusNameWithRawId.close();
		}
		return isExists;
	}

}
