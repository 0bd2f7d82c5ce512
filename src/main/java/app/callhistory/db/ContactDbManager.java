/*
 * Moves contact, friend, group, profile and HD head-image data between the Android contacts
 * provider, the app's SQLite tables and the in-memory ContactDataManager. System contacts are read
 * from ContactsContract by saveAllPhoneContacts, loadEmailContacts and getContactByRawId, written
 * into local_user and local_user_data in batched transactions, and later reloaded by
 * readPhoneContacts. initElraniaContactList joins dt_user rows to local_user_data through hashes
 * of parsed phone numbers and emails, then hands the merged, sorted list and the group list from
 * initGroupList to the main thread, announcing each with a broadcast. The other methods are row
 * updates, upserts and deletes, many posted through MainLooperThread, plus matchers that filter
 * lists by typed search text. Two static flags mark the invite and email list builders as loading,
 * and each builder returns at once while its flag is set.
 */
package app.callhistory.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import me.core.app.im.database.ContactSearchManager;
import me.core.app.im.datatype.DTHdImageInfo;
import me.core.app.im.datatype.conference.ConferenceCallContactModel;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.entity.InviteContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.manager.PendingMessageQueue;
import me.core.app.im.task.DeleteContactTask;
import me.core.app.im.task.TaskManager;
import me.core.app.im.task.UpdateSystemContactsTask;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.PingYinUtil;
import me.core.app.im.util.SpecialCharacterUtil;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.BatchTimer;
import me.syvovik.app.im.util.Preconditions;
import comparators.ContactListItemComparator;
import comparators.GroupNameComparator;
import app.stats.GaTracker;

/**
 * Every member is static, so callers use the class name directly and keep no instance.
 */
public abstract class ContactDbManager {
    /**
     * Set true by setInviteListFlagAsync before it builds the invite list. It is cleared in the
     * main-thread runnable that publishes the list, or on the worker thread when there are no
     * invite contacts. While it is true, a new call to setInviteListFlagAsync starts a thread that
     * does nothing.
     */
    public static boolean isInviteListLoading;

    /**
     * Same protocol as isInviteListLoading, driven by setEmailListFlagAsync for the email invite
     * list.
     */
    public static boolean isEmailListLoading;

    public static ArrayList contactCache;

    public static boolean initialized;

    public static Object lock;

    static {
        contactCache = new ArrayList();
        initialized = true;
        lock = new Object();
    }

    /**
     * Reads one dt_user_profile row into a DTUserProfileInfo, unpacking the reserved and mobile
     * columns exactly as saveDtUserProfileAsync packs them, and then attaches the HD head-image
     * version from dt_head_hdimage. It returns null when the cursor has no row for the id. When
     * the query returns a null cursor, the result is a profile that holds only the user id.
     */
    public static DTUserProfileInfo getDtUserProfile(long userId) {
        DTUserProfileInfo profileInfo = new DTUserProfileInfo();
        profileInfo.userID = userId;
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        Cursor cursor = mDB.query("dt_user_profile", new String[]{"fullName", "gender", "birthday", "company", "school", "country", "state", "city", "note",
                        "profileVersionCode", "reserved1", "reserved3", "reserved4", "reserved5", "reserved6", "reserved7", "reserved8", "reserved9", "reserved10", "mobile"}, "userId=?",
                new String[]{"" + userId}, null, null, null);
        if (cursor != null) {
            // Zero rows means there is no stored profile, and the method returns null instead of a
            // half-filled object.
            if (cursor.getCount() == 0) {
                profileInfo = null;
            } else {
                // If more than one row matches, each pass overwrites every field, so the last row
                // read wins.
                while (cursor.moveToNext()) {
                    profileInfo.fullName = cursor.getString(cursor.getColumnIndex("fullName"));
                    profileInfo.gender = cursor.getInt(cursor.getColumnIndex("gender"));
                    profileInfo.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                    profileInfo.company = cursor.getString(cursor.getColumnIndex("company"));
                    profileInfo.school = cursor.getString(cursor.getColumnIndex("school"));
                    profileInfo.address_country = cursor.getString(cursor.getColumnIndex("country"));
                    profileInfo.address_state = cursor.getString(cursor.getColumnIndex("state"));
                    profileInfo.address_city = cursor.getString(cursor.getColumnIndex("city"));
                    profileInfo.aboutme = cursor.getString(cursor.getColumnIndex("note"));
                    profileInfo.profileVerCode = cursor.getInt(cursor.getColumnIndex("profileVersionCode"));
                    // reserved1 holds the id as decimal text. Null or empty text leaves the value
                    // at 0.
                    String dtId = cursor.getString(cursor.getColumnIndex("reserved1"));
                    Long dtLong = 0l;
                    if (dtId != null && dtId.length() > 0) {
                        dtLong = Long.valueOf(dtId);
                    }
                    profileInfo.elraniaID = dtLong;
                    String age = cursor.getString(cursor.getColumnIndex("reserved3"));
                    // reserved3 holds the age and reserved4 holds the bonus as decimal text. Each
                    // is parsed only when it is non-empty, so an empty column keeps the object's
                    // default.
                    if (!org.apache.commons.lang.StringUtils.isEmpty(age)) {
                        profileInfo.age = Integer.valueOf(age);
                    }
                    String complementBonus = cursor.getString(cursor.getColumnIndex("reserved4"));
                    if (!org.apache.commons.lang.StringUtils.isEmpty(complementBonus)) {
                        profileInfo.complementBonus = Integer.valueOf(complementBonus);
                    }
                    profileInfo.emailUnverified = cursor.getString(cursor.getColumnIndex("reserved5"));
                    profileInfo.emailLocal = cursor.getString(cursor.getColumnIndex("reserved6"));
                    profileInfo.facebookJsonInfo = cursor.getString(cursor.getColumnIndex("reserved7"));
                    profileInfo.feeling = cursor.getString(cursor.getColumnIndex("reserved8"));
                    profileInfo.bgPhotoList = cursor.getString(cursor.getColumnIndex("reserved9"));
                    // reserved10 holds the marital digit followed by the "from" address
                    String reserved10 = cursor.getString(cursor.getColumnIndex("reserved10"));
                    if (!TextUtils.isEmpty(reserved10)) {
                        try {
                            // Only the first character is taken as the marital value. For example,
                            // "2Paris" gives 2, and a first character that is not a digit gives 0.
                            // saveDtUserProfileAsync writes marital directly followed by fromAddr,
                            // so this round trip holds only for the single-digit values 0 through
                            // 9.
                            profileInfo.marital = Integer.parseInt(reserved10.substring(0, 1));
                        } catch (StringIndexOutOfBoundsException e) {
                            profileInfo.marital = 0;
                        } catch (NumberFormatException e) {
                            profileInfo.marital = 0;
                        }
                        try {
                            // The address is the rest of the string, and a lone digit such as "3"
                            // yields an empty address. The writer turns a null fromAddr into the
                            // literal text "null" through string concatenation, which is why that
                            // text maps back to null here.
                            profileInfo.fromAddr = reserved10.substring(1, reserved10.length());
                            if ("null".equals(profileInfo.fromAddr)) {
                                profileInfo.fromAddr = null;
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                            profileInfo.fromAddr = null;
                        }
                    }
                    // The mobile column stores activeTime as decimal text, written with
                    // String.valueOf by saveDtUserProfileAsync. Text that does not parse becomes
                    // 0.
                    String activeTime = cursor.getString(cursor.getColumnIndex("mobile"));
                    if (!TextUtils.isEmpty(activeTime)) {
                        try {
                            profileInfo.activeTime = Long.parseLong(activeTime);
                        } catch (NumberFormatException e) {
                            profileInfo.activeTime = 0L;
                        }
                    }
                }
            }
            cursor.close();
        }
        // The HD version comes from a separate query against dt_head_hdimage and is applied only
        // when a profile row was found.
        DTHdImageInfo hdInfo = getHdImageInfo(userId);
        if (hdInfo != null && profileInfo != null)
            profileInfo.hdHeadImgVersion = hdInfo.hdVer;
        return profileInfo;
    }

    public static HashMap queryAdditionalInfo(ArrayList rawContactIds) {
        // Thin entry point. The keys of the returned map are raw contact ids boxed as Long.
        return queryAdditionalInfoFromDb(rawContactIds);
    }

    /**
     * For each raw contact, builds one free-text string from its organization, website, postal
     * address, event, relation, IM and note rows in the contacts provider. ContactListItemModel
     * keeps this text as additional info, and matchContact searches it. Null or empty input
     * returns an empty map. Any failure during the query is swallowed, and whatever was collected
     * up to that point is returned.
     */
    public static HashMap queryAdditionalInfoFromDb(ArrayList rawContactIds) {
        HashMap infoByRawContactId = new HashMap();
        if (rawContactIds != null && rawContactIds.size() != 0) {
            Cursor cursor = null;
            try {
                long startTime = System.nanoTime();
                StringBuffer idList = new StringBuffer();
                idList.append("(");

                // Builds an IN list of quoted ids, so ids 5, 9 and 12 give ('5','9','12').
                for (int j = 0; j < rawContactIds.size(); ++j) {
                    idList.append("'");
                    idList.append(rawContactIds.get(j));
                    idList.append("'");
                    if (j < rawContactIds.size() - 1) {
                        idList.append(",");
                    }
                }

                idList.append(")");
                // The null projection returns every column, so each dataN lookup below can
                // resolve.
                cursor = DTApplication.getInstance().getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI, null, "raw_contact_id in " + idList, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(cursor.getColumnIndex("raw_contact_id"));
                        String type = cursor.getString(cursor.getColumnIndex("mimetype"));
                        StringBuffer additionalInfo = new StringBuffer();
                        String[] info;
                        String data;
                        // Organization rows contribute data4, data1 and data5. Postal rows
                        // contribute data10, data8, data7, data4 and data9. Each other listed kind
                        // contributes only data1. Rows of any other mime type still reach the
                        // merge below, with an empty string.
                        if ("vnd.android.cursor.item/organization".equals(type)) {
                            info = new String[]{"data4", "data1", "data5"};
                            data = concatColumnValues(cursor, info);
                            additionalInfo.append(data);
                            additionalInfo.append(" ");
                        } else {
                            if ("vnd.android.cursor.item/website".equals(type)) {
                                info = new String[]{"data1"};
                                data = concatColumnValues(cursor, info);
                                additionalInfo.append(data);
                                additionalInfo.append(" ");
                            } else if ("vnd.android.cursor.item/postal-address_v2".equals(type)) {
                                info = new String[]{"data10", "data8", "data7", "data4", "data9"};
                                data = concatColumnValues(cursor, info);
                                additionalInfo.append(data);
                                additionalInfo.append(" ");
                            } else if ("vnd.android.cursor.item/contact_event".equals(type)) {
                                info = new String[]{"data1"};
                                data = concatColumnValues(cursor, info);
                                additionalInfo.append(data);
                                additionalInfo.append(" ");
                            } else if ("vnd.android.cursor.item/relation".equals(type)) {
                                info = new String[]{"data1"};
                                data = concatColumnValues(cursor, info);
                                additionalInfo.append(data);
                                additionalInfo.append(" ");
                            } else if ("vnd.android.cursor.item/im".equals(type)) {
                                info = new String[]{"data1"};
                                data = concatColumnValues(cursor, info);
                                additionalInfo.append(data);
                                additionalInfo.append(" ");
                            } else if ("vnd.android.cursor.item/note".equals(type)) {
                                info = new String[]{"data1"};
                                data = concatColumnValues(cursor, info);
                                additionalInfo.append(data);
                                additionalInfo.append(" ");
                            }
                        }

                        // Rows of one raw contact are joined in cursor order with an extra space
                        // between them, so the text of several rows ends up in one searchable
                        // string.
                        if (infoByRawContactId.containsKey(Long.valueOf(id))) {
                            String merged = (String) infoByRawContactId.get(Long.valueOf(id)) + " " + additionalInfo.toString();
                            infoByRawContactId.put(Long.valueOf(id), merged);
                        } else {
                            infoByRawContactId.put(Long.valueOf(id), additionalInfo.toString());
                        }
                    }

                    // The cursor is closed here on the normal path. The finally block checks
                    // isClosed, so it does not close it a second time.
                    cursor.close();
                }

                // The nanoTime difference is divided by 1,000,000 to log milliseconds.
                long elaspedTime = System.nanoTime() - startTime;
                TZLog.i("DBContactManager", "queryAdditionalInfoFromDB - time: " + elaspedTime / 1000000L);
            } catch (Throwable e) {
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Throwable e) {
                }

            }

            return infoByRawContactId;
        } else {
            return infoByRawContactId;
        }
    }

    /**
     * Joins the string values of the named columns, putting one space after each non-null value.
     * Null values are skipped with no gap. For example, columns holding "Acme", null and "Eng"
     * give "Acme Eng ".
     */
    public static String concatColumnValues(Cursor cursor, String[] columns) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < columns.length; i++) {
            String value = cursor.getString(cursor.getColumnIndex(columns[i]));
            if (value != null) {
                buffer.append(value);
                buffer.append(" ");
            }
        }
        return buffer.toString();
    }

    /**
     * Builds one ContactListItemModel for a raw contact directly from the contacts provider: first
     * from its phone rows, then from its email rows, turning each row into a ContactDataEntry.
     * Whichever query returns a row first creates the model, so a contact that has only emails
     * still comes back. If there are no rows, or both queries fail, the result is null. Whenever
     * the provider reports a photo id, the photo is copied into the head-image store.
     */
    public static ContactListItemModel getContactByRawId(long contactId) {
        Cursor c = null;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.RawContacts.VERSION};
        String[] selectionArgs = new String[]{"" + contactId};
        String selection = ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=?";

        BatchTimer queryPhoneContactsTimer = new BatchTimer();
        try {
            // Failures such as a missing contacts permission are logged and leave the cursor null,
            // which skips the whole phone section.
            c = DTApplication.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, selection, selectionArgs, null);
        } catch (Exception e) {
            TZLog.i("DBContactManager", "permission_errphone_contact:" + e.getMessage());
        }
        TZLog.i("DBContactManager", "getPhoneOrEmailContactByContactId query phone contactId " + contactId
                + " cost " + queryPhoneContactsTimer.elapsed() + " ms");

        // The timer is restarted here, and it is restarted again before the email query, so each
        // logged cost covers only its own query.
        queryPhoneContactsTimer.start();
        ArrayList<ContactListItemModel.ContactDataEntry> list = new ArrayList<>();
        ArrayList<ContactListItemModel.ContactDataEntry> emails = new ArrayList<>();
        ContactListItemModel contact = null;
        if (c != null) {
            while (c.moveToNext()) {
                // Column indexes follow the projection order: 1 is the display name, 2 the photo
                // id, 3 the number, 4 the phone type and 5 the raw contact version.
                String phoneNum = c.getString(3);
                int type = c.getInt(4);
                String displayName = c.getString(1);
                // Only the first phone row sets the name, primary number, label, version and
                // pinyin sort name. Later rows only add entries.
                if (contact == null) {
                    contact = new ContactListItemModel();
                    String contactName = SpecialCharacterUtil.replaceSpecialCharacterUploadSystemContact(displayName);
                    TZLog.d("DBContactManager", "getPhoneOrEmailContactByContactId name = " + displayName + " contactname " + contactName);
                    long photoId = c.getLong(2);
                    int version = c.getInt(5);
                    contact.setContactId(contactId);
                    contact.setContactName(contactName);
                    String parsedNumber = PhoneNumberParser.parserPhoneNumber(phoneNum);
                    TZLog.d("DBContactManager", "getPhoneOrEmailContactByContactId phoneNum = " + phoneNum + " parsedNumber = " + parsedNumber);
                    if (parsedNumber == null) {
                        // When the parser cannot handle the number, every non-digit character is
                        // stripped. For example, "(555) 010-0199" becomes "5550100199".
                        parsedNumber = phoneNum.replaceAll("[^\\d]*", "");
                    }

                    contact.setContactNum(parsedNumber);
                    contact.setDataDesc(type);
                    // Throughout this class, defaultVersion is the data-type marker for phone
                    // entries and initialVersion is the marker for email entries (see
                    // saveContactModel).
                    contact.setDataType(VersionConstants.defaultVersion);
                    contact.setVersionCode(version);
                    contact.setPingyinName(PingYinUtil.getPingYin(contactName).toLowerCase());
                    if (photoId > 0L) {
                        byte[] photo = getSystemContactPhoto(contactId);
                        saveLocalHeadImage(contactId, photo);
                    }

                    // The model holds the same list object that the loop appends to, so entries
                    // added after this call still appear on the contact.
                    contact.setPhoneNumberArray(list);
                }

                ContactListItemModel.ContactDataEntry entry = new ContactListItemModel.ContactDataEntry();
                entry.setData(phoneNum);
                entry.setmOriginalData(phoneNum);
                entry.setType(type);
                entry.setDataType(VersionConstants.defaultVersion);
                // Offline, the entry keeps the number as typed and gets no hash. When connected,
                // the entry's data becomes the parsed number and the hash is taken of that parsed
                // form, which is the form the local_user_data.data3 lookups compare.
                if (DtAppInfo.getInstance().isConnected()) {
                    String parsedNumber = PhoneNumberParser.parserPhoneNumber(phoneNum);
                    TZLog.d("DBContactManager", "getPhoneOrEmailContactByContactId entry phoneNum = " + phoneNum + " parsedNumber = " + parsedNumber);
                    if (parsedNumber == null) {
                        TZLog.e("DBContactManager", "getPhoneOrEmailContactByContactId raw num is null:" + parsedNumber);
                        parsedNumber = phoneNum.replaceAll("[^\\d]*", "");
                    }

                    String md5PhoneNumber = DtUtil.md5HexDigest(parsedNumber);
                    entry.setData(parsedNumber);
                    entry.setMd5Data(md5PhoneNumber);
                }

                list.add(entry);
            }

            c.close();
        }

        // The Phone column constants are reused for raw_contact_id, display_name and photo_id,
        // because these column names are shared by all the data kinds.
        projection = new String[]{ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.RawContacts.VERSION};
        selection = ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + " =? ";
        selectionArgs = new String[]{"" + contactId};
        queryPhoneContactsTimer.start();
        // The cursor is reset so that, if the email query fails, the already closed phone cursor
        // is not walked again below.
        c = null;

        try {
            c = DTApplication.getInstance().getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, selectionArgs, null);
        } catch (Exception e) {
        }

        TZLog.i("DBContactManager", "getPhoneOrEmailContactByContactId query email contactId " + contactId
                + " cost " + queryPhoneContactsTimer.elapsed() + " ms");
        if (c != null) {
            TZLog.i("DBContactManager", "getPhoneOrEmailContactByContactId count " + c.getCount());
            while (c.moveToNext()) {
                String email = c.getString(3);
                if (email != null) {
                    // Emails are lowercased with Locale.US, so later comparisons and hashes do not
                    // depend on letter case or on the device locale.
                    email = email.toLowerCase(Locale.US);
                }

                int type = c.getInt(4);
                // A contact that has no phone rows is created here and marked with the email data
                // type.
                if (contact == null) {
                    contact = new ContactListItemModel();
                    String contactName = SpecialCharacterUtil.replaceSpecialCharacterUploadSystemContact(c.getString(1));
                    long photoId = c.getLong(2);
                    int version = c.getInt(5);
                    contact.setContactName(contactName);
                    contact.setDataType(VersionConstants.initialVersion);
                    contact.setVersionCode(version);
                    contact.setContactId(contactId);
                    contact.setPingyinName(PingYinUtil.getPingYin(contactName).toLowerCase());
                    if (photoId > 0L) {
                        byte[] photo = getSystemContactPhoto(contactId);
                        saveLocalHeadImage(contactId, photo);
                    }

                    contact.setEmailArray(emails);
                } else {
                    // This is the same list object on every row, so setting it again has no effect
                    // beyond the first time.
                    contact.setEmailArray(emails);
                }

                ContactListItemModel.ContactDataEntry entry = new ContactListItemModel.ContactDataEntry();
                entry.setData(email);
                entry.setmOriginalData(email);
                entry.setType(type);
                entry.setDataType(VersionConstants.initialVersion);
                // Unlike phone entries, email entries always get a hash, whatever the connection
                // state.
                String md5Email = DtUtil.md5HexDigest(email);
                entry.setMd5Data(md5Email);
                emails.add(entry);
            }

            c.close();
        }

        return contact;
    }

    /**
     * Looks up the local_user row for a contact id and returns a model with only the id and name
     * set. It returns null when there is no row. When several rows match, the last one read wins.
     */
    public static ContactListItemModel getLocalContactById(Long contactId) {
        ContactListItemModel contact = null;
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String selection = "contactId = ?";
        Cursor cursor = mDB.query("local_user", null, selection, new String[]{String.valueOf(contactId)}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("name");
                String name = cursor.getString(index);
                contact = new ContactListItemModel();
                contact.setContactId(contactId.longValue());
                contact.setContactName(name);
            }

            cursor.close();
        }

        return contact;
    }

    public static ContactListItemModel getLocalContactByPhoneNumber(String elraniaPhoneNumber) {
        // Returns the first contact from getLocalContactListByPhoneNumber, or null when nothing
        // matches.
        ArrayList contactList = getLocalContactListByPhoneNumber(elraniaPhoneNumber);
        if (contactList != null && contactList.size() > 0) {
            return (ContactListItemModel) contactList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Finds local contacts whose stored parsed number (local_user_data.data2) equals the argument
     * exactly. The caller must therefore pass the form saveLocalUserData stored: the parsed number
     * when that row was saved online, the typed text when it was saved offline. Each matching row
     * costs one more query through getLocalContactById. A contact that matches through several
     * rows is listed once. Null input returns an empty list.
     */
    public static ArrayList getLocalContactListByPhoneNumber(String elraniaPhoneNumber) {
        TZLog.i("DBContactManager", "begin getLocalContactListByPhoneNumber phonenumber=" + elraniaPhoneNumber);
        ArrayList contactList = new ArrayList();
        if (elraniaPhoneNumber == null) {
            TZLog.e("DBContactManager", "getLocalContactListByPhoneNumber wholePhoneNumber is null");
            return contactList;
        } else {
            SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            String[] projections = new String[]{"contactId"};
            String selection = "data2 = ?";
            Cursor cursor = mDB.query("local_user_data", projections, selection,
                    new String[]{elraniaPhoneNumber}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(0);
                    // Rows with negative contact ids are skipped, so they never become contacts.
                    if (contactId <= -1L) {
                        continue;
                    }

                    ContactListItemModel contact = getLocalContactById(contactId);
                    if (contact != null) {
                        int flag = 0;
                        // A linear scan of the result list keeps contact ids unique, so the cost
                        // grows with the number of hits times the list size.
                        Iterator iterator = contactList.iterator();

                        while (iterator.hasNext()) {
                            ContactListItemModel model = (ContactListItemModel) iterator.next();
                            if (model.getContactId() == contactId) {
                                flag = 1;
                                break;
                            }
                        }

                        if (flag == 0) {
                            contactList.add(contact);
                        }
                    }
                }

                cursor.close();
            }

            TZLog.i("DBContactManager", "end getLocalContactListByPhoneNumber phonenumber=" + elraniaPhoneNumber + " contactSize=" + contactList.size());
            return contactList;
        }
    }

    /**
     * Filters contacts through matchContact against the trimmed, US-lowercased input, keeping
     * their source order. Each hit's oldPosition is set to its index in the given list, so hits at
     * indexes 0 and 4 get 0 and 4 and callers can map filtered rows back. This writes to the
     * shared model objects. The loop reads a copy, so the size and indexes are fixed when
     * filtering starts.
     */
    public static ArrayList getMatchedContactList(ArrayList contactList, String input) {
        TZLog.i("DBContactManager", "Begin getMatchedListByInput  input " + input);
        long beginMatchTime = System.currentTimeMillis();
        ArrayList contacts = new ArrayList();
        if (contactList != null && contactList.size() != 0) {
            ArrayList contactListAll = new ArrayList();
            contactListAll.addAll(contactList);
            String InputNoSpace = input.trim().toLowerCase(Locale.US);
            int j = 0;
            int size = contactListAll.size();

            for (int i = 0; i < size; ++i) {
                ContactListItemModel contact = (ContactListItemModel) contactListAll.get(i);
                if (matchContact(contact, InputNoSpace)) {
                    contact.oldPosition = j;
                    contacts.add(contact);
                }

                // j advances for every element, not only for hits, so it always equals i.
                ++j;
            }

            long elapseTime = System.currentTimeMillis() - beginMatchTime;
            TZLog.i("DBContactManager", "End getMatchedListByInput ellpase time " + elapseTime + "ms");
            return contacts;
        } else {
            return contacts;
        }
    }

    /**
     * Same logic as getMatchedContactList for conference entries. It matches and stamps
     * oldPosition on the wrapped contact model, but returns the wrapper objects.
     */
    public static ArrayList getMatchedConferenceContacts(ArrayList contactList, String input) {
        ArrayList contacts = new ArrayList();
        if (contactList != null && contactList.size() != 0) {
            ArrayList contactListAll = new ArrayList();
            contactListAll.addAll(contactList);
            String InputNoSpace = input.trim().toLowerCase(Locale.US);
            int j = 0;
            int size = contactListAll.size();

            for (int i = 0; i < size; ++i) {
                ConferenceCallContactModel confContact = (ConferenceCallContactModel) contactListAll.get(i);
                if (matchContact(confContact.getContactModel(), InputNoSpace)) {
                    confContact.getContactModel().oldPosition = j;
                    contacts.add(confContact);
                }

                ++j;
            }

            return contacts;
        } else {
            return contacts;
        }
    }

    /**
     * Invite rows are filtered with matchInviteContact, keep their source order, and get no
     * position stamping.
     */
    public static ArrayList getMatchedInviteContacts(ArrayList inviteContactList, String input) {
        ArrayList contacts = new ArrayList();
        if (inviteContactList != null && inviteContactList.size() != 0) {
            ArrayList contactListAll = new ArrayList();
            contactListAll.addAll(inviteContactList);
            String InputNoSpace = input.trim().toLowerCase(Locale.US);
            int size = contactListAll.size();

            for (int i = 0; i < size; ++i) {
                InviteContactListItemModel contact = (InviteContactListItemModel) contactListAll.get(i);
                if (matchInviteContact(contact, InputNoSpace)) {
                    contacts.add(contact);
                }
            }

            return contacts;
        } else {
            return contacts;
        }
    }

    /**
     * A match on the lowercased name as a plain substring returns true at once. Otherwise the raw
     * data (an email or a number) is matched. Purely alphabetic input must appear there as a whole
     * word: "bob" matches "bob.lee", because '.' ends a word, but not "bobby". Any other input is
     * wrapped with Pattern.quote and matched as a substring, so characters such as '+' or '.' are
     * taken literally.
     */
    public static boolean matchInviteContact(InviteContactListItemModel model, String InputNoSpace) {
        if (model.getContactName().toLowerCase(Locale.US).indexOf(InputNoSpace) != -1) {
            return true;
        } else {
            String rawData = model.getRawData();
            boolean isAlphabet = InputNoSpace.matches("[a-zA-Z_]*");
            // String.matches must match the whole text, which is why both patterns are wrapped in
            // ".*". Alphabetic input needs no quoting, because letters and '_' carry no regex
            // meaning.
            String field = isAlphabet ? ".*\\b" + InputNoSpace + "\\b.*" : ".*" + Pattern.quote(InputNoSpace) + ".*";
            boolean foundContact = rawData.matches(field);
            TZLog.i("DBContactManager", "raw data: " + rawData + ", result: " + foundContact);
            return foundContact;
        }
    }

    /**
     * Decides whether a contact matches search text. The text is first tried as a substring of the
     * UI name. It is then tried against a space-separated haystack made of all phone data, all
     * email data and the lowercased additional info. A null contact or a null UI name never
     * matches.
     */
    public static boolean matchContact(ContactListItemModel contact, String InputNoSpace) {
        if (contact == null) {
            return false;
        } else if (contact.getContactNameForUI() == null) {
            return false;
        } else {
            StringBuffer dataStrBuffer = new StringBuffer();
            if (contact.getContactNameForUI().toLowerCase(Locale.US).indexOf(InputNoSpace) != -1) {
                return true;
            } else {
                // ASCII and full-width punctuation are stripped from the input before the data
                // match, so "(555)" becomes "555". '-' is not in the set and survives. The name
                // check above has already used the input unchanged.
                String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern p = Pattern.compile(regEx);
                InputNoSpace = p.matcher(InputNoSpace).replaceAll("");
                InputNoSpace = InputNoSpace.trim();
                ArrayList array = contact.getPhoneNumberArray();
                Iterator iterator;
                ContactListItemModel.ContactDataEntry entry;
                if (array != null && array.size() > 0) {
                    iterator = array.iterator();

                    while (iterator.hasNext()) {
                        entry = (ContactListItemModel.ContactDataEntry) iterator.next();
                        // For contacts loaded while connected, phone data is the parsed number
                        // (see readPhoneContacts), so the digits typed must match that form.
                        dataStrBuffer.append(entry.getData());
                        dataStrBuffer.append(" ");
                    }
                }

                array = contact.getEmailArray();
                if (array != null && array.size() > 0) {
                    iterator = array.iterator();

                    while (iterator.hasNext()) {
                        entry = (ContactListItemModel.ContactDataEntry) iterator.next();
                        dataStrBuffer.append(entry.getData());
                        dataStrBuffer.append(" ");
                    }
                }

                // Only the additional info is lowercased here. Phone data is digits, and the
                // loaders already lowercase emails.
                if (contact.getAdditionalInfo() != null) {
                    dataStrBuffer.append(contact.getAdditionalInfo().toLowerCase(Locale.US));
                }

                // Input that the stripping leaves empty, such as "@@", also passes this test. That
                // gives the pattern .*\b\b.*, which matches any haystack containing a word
                // character.
                boolean isAlphabet = InputNoSpace.matches("[a-zA-Z_]*");
                String field = isAlphabet ? ".*\\b" + InputNoSpace + "\\b.*" : ".*" + Pattern.quote(InputNoSpace) + ".*";
                boolean foundContact = dataStrBuffer.toString().matches(field);
                TZLog.i("DBContactManager", "contact info: " + dataStrBuffer.toString() + ", result: " + foundContact);
                return foundContact;
            }
        }
    }

    /**
     * Builds the rows for an SMS compose picker from a copy of the cached contacts. A contact with
     * one number yields one row. A contact with several numbers yields its own row for the primary
     * number plus a one-entry copy for each other number. For example, a contact whose primary is
     * A and whose numbers are A, B and C gives three rows. Numbers listed in peopleToIgnore are
     * left out.
     */
    public static ArrayList loadMsgComposeSmsList(ArrayList peopleToIgnore) {
        TZLog.i("DBContactManager", "LoadDataForMsgComposeSMSList begin");
        ArrayList phoneCacheList = new ArrayList(ContactDataManager.getInstance().copyContacts());
        ArrayList phoneList = new ArrayList();
        Iterator contactIterator = phoneCacheList.iterator();

        // continue nextContact skips any model whose contact id already appears in phoneList,
        // including the split copies made for an earlier model with the same id.
        nextContact:
        while (contactIterator.hasNext()) {
            ContactListItemModel contact = (ContactListItemModel) contactIterator.next();
            Iterator savedIterator = phoneList.iterator();

            while (savedIterator.hasNext()) {
                ContactListItemModel savedContact = (ContactListItemModel) savedIterator.next();
                if (savedContact.getContactId() == contact.getContactId()) {
                    TZLog.d("DBContactManager", "LoadDataForMsgComposeSMSList contact id = " + contact.getContactId() + " has handled");
                    continue nextContact;
                }
            }

            // A null phone array skips the contact. An empty array passes this check but matches
            // neither branch below, so the contact adds nothing.
            if (contact.getPhoneNumberArray() == null) {
                continue;
            }

            if (contact.getPhoneNumberArray().size() == 1) {
                if (peopleToIgnore != null && peopleToIgnore.contains(contact.getContactNum())) {
                    continue;
                }
                // When the primary value is an email (initialVersion), the contact is replaced by
                // a copy whose contactNum is its single phone number, so the row shows that
                // number.
                if (contact.getDataType() != VersionConstants.initialVersion) {
                    phoneList.add(contact);
                } else {
                    ContactListItemModel.ContactDataEntry entry =
                            (ContactListItemModel.ContactDataEntry) contact.getPhoneNumberArray().get(0);
                    ContactListItemModel copy = new ContactListItemModel();
                    copy.setContactId(contact.getContactId());
                    copy.setContactName(contact.getContactNameForUI());
                    copy.setContactNum(entry.getData());
                    copy.setDataDesc(entry.getType());
                    phoneList.add(copy);
                }
            } else if (contact.getPhoneNumberArray().size() > 1) {
                // The whole contact stands for its primary number. Only that number is checked
                // against the ignore list here.
                if (peopleToIgnore == null || !peopleToIgnore.contains(contact.getContactNum())) {
                    phoneList.add(contact);
                }

                ArrayList phoneArray = contact.getPhoneNumberArray();
                Iterator entryIterator = phoneArray.iterator();

                while (entryIterator.hasNext()) {
                    ContactListItemModel.ContactDataEntry entry =
                            (ContactListItemModel.ContactDataEntry) entryIterator.next();
                    // A number is split out only when it differs, as a string, from the primary
                    // number and is not ignored. Each copy carries just that one entry.
                    if (!entry.getData().equals(contact.getContactNum()) &&
                            (peopleToIgnore == null || !peopleToIgnore.contains(entry.getData()))) {
                        ContactListItemModel savedContact = new ContactListItemModel();
                        savedContact.setContactId(contact.getContactId());
                        savedContact.setContactName(contact.getContactNameForUI());
                        savedContact.setContactNum(entry.getData());
                        savedContact.setDataDesc(entry.getType());
                        ArrayList<ContactListItemModel.ContactDataEntry> phoneNumberArray = new ArrayList<>();
                        phoneNumberArray.add(entry);
                        savedContact.setPhoneNumberArray(phoneNumberArray);
                        phoneList.add(savedContact);
                    }
                }
            }
        }

        TZLog.i("DBContactManager", "LoadDataForMsgComposeSMSList end size = " + phoneList.size());
        return phoneList;
    }

    public static ArrayList loadMsgComposeSmsListFromCache() {
        TZLog.i("DBContactManager", "LoadDataForMsgComposeSMSList begin");
        // Returns ContactDataManager's prepared list of contacts with phones, instead of
        // rebuilding the rows as loadMsgComposeSmsList does.
        return ContactDataManager.getInstance().getContactsWithPhone();
    }

    /**
     * Sorts the invite contacts on a new thread and publishes them to PendingMessageQueue's
     * received list on the main thread, followed by a REFRESH_INVITE_SMS_OR_EMAIL_LIST broadcast.
     * isInviteListLoading stays true until that main-thread runnable runs. When there are no
     * invite contacts, the flag is cleared and the same broadcast is sent from the worker thread,
     * so listeners refresh either way.
     */
    public static void setInviteListFlagAsync() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (!ContactDbManager.isInviteListLoading) {
                    ContactDbManager.setInviteListFlag(true);
                    final ArrayList inviteContacts = ContactDataManager.getInstance().getInviteContacts();
                    if (inviteContacts != null && inviteContacts.size() > 0) {
                        // The system property asks Arrays.sort for the legacy merge sort, and the
                        // catch below drops any exception from the comparator, such as charAt(0)
                        // on an empty pinyin. A failed sort therefore publishes the list in
                        // whatever order it has.
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        try {
                            // non-alphabetic first letters sort before the alphabet
                            Collections.sort(inviteContacts, new Comparator<InviteContactListItemModel>() {
                                @Override
                                public int compare(InviteContactListItemModel o1, InviteContactListItemModel o2) {
                                    // Names whose first character is above 'z' (for example a CJK
                                    // character) come first, ordered by code point. Others are
                                    // compared by their first-spell forms.
                                    char afirst = o1.getPinyin().toLowerCase().charAt(0);
                                    char bfirst = o2.getPinyin().toLowerCase().charAt(0);
                                    if (afirst > 'z' && bfirst <= 'z') {
                                        return -1;
                                    } else if (afirst > 'z' && bfirst > 'z') {
                                        return Integer.valueOf(afirst).compareTo(Integer.valueOf(bfirst));
                                    } else if (afirst <= 'z' && bfirst > 'z') {
                                        return 1;
                                    } else {
                                        String pinyina = PingYinUtil.converterToFirstSpell(o1.getPinyin()).toLowerCase();
                                        String pinyinb = PingYinUtil.converterToFirstSpell(o2.getPinyin()).toLowerCase();
                                        return pinyina.compareTo(pinyinb);
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }

                        // The list is cleared, the list is refilled and the flag is reset in one
                        // main-thread runnable. A later build can therefore only start after the
                        // received list has been replaced.
                        DTApplication.getInstance().executeInMainthread(new Runnable() {
                            @Override
                            public void run() {
                                PendingMessageQueue.getInstance().clearReceivedList();
                                PendingMessageQueue.getInstance().addAllReceived(inviteContacts);
                                ContactDbManager.isInviteListLoading = false;
                                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_INVITE_SMS_OR_EMAIL_LIST));
                            }
                        });
                    } else {
                        ContactDbManager.setInviteListFlag(false);
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_INVITE_SMS_OR_EMAIL_LIST));
                    }
                }

            }
        })).start();
    }

    /**
     * On a new thread, flattens every cached contact's emails into InviteContactListItemModel
     * rows, then publishes them into PendingMessageQueue's sent list on the main thread. It
     * handles isEmailListLoading and the refresh broadcast in the same way setInviteListFlagAsync
     * handles its flag, including the empty case.
     */
    public static void setEmailListFlagAsync() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (!ContactDbManager.isEmailListLoading) {
                    ContactDbManager.setEmailListFlag(true);
                    final ArrayList contactCacheCopy = new ArrayList(ContactDataManager.getInstance().copyContacts());
                    final ArrayList emailList = new ArrayList();
                    if (contactCacheCopy.size() > 0) {
                        Iterator contactIterator = contactCacheCopy.iterator();

                        while (contactIterator.hasNext()) {
                            ContactListItemModel savedContact = (ContactListItemModel) contactIterator.next();
                            ArrayList emailArray = savedContact.getEmailArray();
                            if (emailArray != null && emailArray.size() > 0) {
                                Iterator emailIterator = emailArray.iterator();

                                while (emailIterator.hasNext()) {
                                    ContactListItemModel.ContactDataEntry entry = (ContactListItemModel.ContactDataEntry) emailIterator.next();
                                    // Empty emails are dropped. For contacts linked to a user
                                    // (userId not 0), the email equal to the contact's primary
                                    // value is dropped as well. For plain address-book contacts,
                                    // every email is kept.
                                    if (entry.getData() != null && !"".equals(entry.getData()) && (savedContact.getUserId() == 0L || !entry.getData().equals(savedContact.getContactNum()))) {
                                        InviteContactListItemModel inviteContact = new InviteContactListItemModel();
                                        // The raw name, not the UI name, is used, and the email
                                        // serves as both data and raw data, so matchInviteContact
                                        // searches the address itself.
                                        inviteContact.setContactName(savedContact.getContactNameRaw());
                                        inviteContact.setContactId(savedContact.getContactId());
                                        inviteContact.setData(entry.getData());
                                        inviteContact.setRawData(entry.getData());
                                        inviteContact.setDataType(savedContact.getDataType());
                                        emailList.add(inviteContact);
                                    }
                                }
                            }
                        }
                    }

                    TZLog.i("DBContactManager", "end read email_array size = " + emailList.size());
                    if (emailList.size() > 0) {
                        DTApplication.getInstance().executeInMainthread(new Runnable() {
                            @Override
                            public void run() {
                                PendingMessageQueue.getInstance().clearSentList();
                                PendingMessageQueue.getInstance().addAllSent(emailList);
                                ContactDbManager.isEmailListLoading = false;
                                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_INVITE_SMS_OR_EMAIL_LIST));
                                TZLog.i("DBContactManager", "send broadcast read email_array size = " + emailList.size());
                            }
                        });
                    } else {
                        ContactDbManager.setEmailListFlag(false);
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_INVITE_SMS_OR_EMAIL_LIST));
                        TZLog.i("DBContactManager", "send broadcast read email_array size = " + emailList.size());
                    }
                }

            }
        })).start();
    }

    public static void setEmailListFlag(boolean flag) {
        // Separate entry point that only assigns isEmailListLoading through setEmailListLoading.
        setEmailListLoading(flag);
    }

    public static void setInviteListFlag(boolean flag) {
        // Separate entry point that only assigns isInviteListLoading through setInviteListLoading.
        setInviteListLoading(flag);
    }

    public static void setEmailListLoading(boolean loading) {
        isEmailListLoading = loading;
    }

    public static void setInviteListLoading(boolean loading) {
        isInviteListLoading = loading;
    }

    /**
     * Builds the list of app users (dt_user rows other than the signed-in user), linked to
     * address-book contacts. Once the system contacts have been read into memory,
     * ContactDataManager refreshes and rebuilds from memory, and this method touches no table.
     * Otherwise, each user is matched to local_user_data rows by hashed numbers and email,
     * producing one model per distinct number-and-local-name pair. The sorted list and the
     * user-id-to-name map then go to the main thread, and the group list is rebuilt from the same
     * list.
     */
    public static void initElraniaContactList() {
        if (ContactDataManager.getInstance().isSystemContactsRead()) {
            BatchTimer timer = new BatchTimer();
            TZLog.i("DBContactManager", "initElraniaContactList has read contacts data finished");
            ContactDataManager.getInstance().refreshFriendContacts();
            ContactDataManager.getInstance().buildContactList();
            TZLog.i("DBContactManager", "initElraniaContactList in memory cost " + timer.elapsed() + "ms");
        } else {
            TZLog.i("DBContactManager", String.format("initElraniaContactList threadId(%d) begin",
                    Thread.currentThread().getId()));
            // contactIdList holds every local contact id linked so far. duplicatedContactIdList
            // collects ids that appear again under a new number-and-name key, and those contacts
            // later get setNeedShowNum(true).
            ArrayList contactIdList = new ArrayList();
            ArrayList duplicatedContactIdList = new ArrayList();
            // Declared final because the main-thread runnable and initGroupList both receive this
            // same list object.
            final ArrayList contactList = new ArrayList();
            Map userId2Name = new HashMap();
            HashMap phoneNameKey2ContactMap = new HashMap();
            SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            String[] projections = new String[]{"userId", "elraniaId", "name",
                    "md5PhoneNum", "md5PhoneNum2", "photo", "flag", "profileVersionCode", "facebookId",
                    "photoUrl", "md5Email", "reserved1"};
            // The selection userId <> ? leaves out the signed-in user's own row.
            String[] selectionArgs = new String[]{DtAppInfo.getInstance().getUserIdValue()};
            String[] phoneProjections = new String[]{"contactId", "data2", "data1", "type"};
            String[] localProjections = new String[]{"photo", "name"};

            String selection = "userId <> ?";
            Cursor cursor = mDB.query("dt_user", projections, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long userId = cursor.getLong(0);
                    long elraniaId = cursor.getLong(1);
                    String displayName = cursor.getString(2);
                    String md5PhoneNumber = cursor.getString(3);
                    if (md5PhoneNumber == null) {
                        TZLog.e("DBContactManager", "initElraniaContactList md5PhoneNumber is null  userId " + userId + " elraniaId " + elraniaId);
                        // Android rejects null selection arguments, so a missing hash is replaced
                        // with "" before it is bound below.
                        md5PhoneNumber = "";
                    }

                    String md5PhoneNumber2 = cursor.getString(4);
                    if (md5PhoneNumber2 == null) {
                        TZLog.e("DBContactManager", "initElraniaContactList md5PhoneNumber2 is null " + userId + " elraniaId " + elraniaId);
                        md5PhoneNumber2 = "";
                    }

                    byte[] blob = cursor.getBlob(5);
                    int flag = cursor.getInt(6);
                    int profileVersionCode = cursor.getInt(7);
                    long facebookId = cursor.getLong(8);
                    String photoUrl = cursor.getString(9);
                    String md5Email = cursor.getString(10);
                    String nickName = cursor.getString(11);
                    if (md5Email == null) {
                        TZLog.e("DBContactManager", "initElraniaContactList md5Email is null" + userId + " elraniaId " + elraniaId);
                        md5Email = "";
                    }

                    ContactListItemModel elraniaModel = new ContactListItemModel();
                    elraniaModel.setVersionCode(profileVersionCode);
                    elraniaModel.setUserId(userId);
                    elraniaModel.setElraniaId(elraniaId);
                    elraniaModel.setContactId(0L);
                    elraniaModel.setContactName(displayName);
                    elraniaModel.setFlag(flag);
                    elraniaModel.setCallCount(0);
                    elraniaModel.setMsgCount(0);
                    elraniaModel.setNeedShowNum(false);
                    elraniaModel.setPhoto(blob);
                    elraniaModel.setSocialID(facebookId);
                    elraniaModel.setPhotoUrl(photoUrl);
                    elraniaModel.setNickName(nickName);
                    // elraniaName keeps the server name, because setContactName may replace the
                    // contact name with the local name when a contact links.
                    elraniaModel.elraniaName = displayName;

                    ContactListItemModel contact;
                    String localPhoneNum;
                    int dataType;
                    // With local contacts disabled, every user is listed unlinked under its server
                    // name.
                    if (!DtAppInfo.getInstance().isLocalContactsEnabled()) {
                        userId2Name.put(elraniaModel.getUserId(), elraniaModel.getContactNameForUI());
                        contactList.add(elraniaModel);
                    } else {
                        String localNameKey = null;
                        // In SQL, AND binds tighter than OR, so this reads (data3 = phone hash 1
                        // and phone type) or (data3 = phone hash 2 and phone type) or (data3 =
                        // email hash and email type). The type column holds defaultVersion for
                        // phone rows and initialVersion for email rows.
                        String phoneSelection = "data3 =? and type =? or data3 =? and type =? or data3 = ? and type = ?";
                        Cursor phoneDataCursor = mDB.query("local_user_data", phoneProjections, phoneSelection, new String[]{md5PhoneNumber, "" + VersionConstants.defaultVersion,
                                        md5PhoneNumber2, "" + VersionConstants.defaultVersion, md5Email, "" + VersionConstants.initialVersion},
                                null, null, null);
                        if (phoneDataCursor != null) {
                            if (phoneDataCursor.getCount() > 0) {
                                while (phoneDataCursor.moveToNext()) {
                                    String[] localSelectionArgs = new String[1];
                                    long contactId = phoneDataCursor.getLong(0);
                                    String phoneNum = phoneDataCursor.getString(1);
                                    Preconditions.checkNotNull("phoneNum should not be null", phoneNum);
                                    String contactShowNum = phoneDataCursor.getString(2);
                                    TZLog.d("DBContactManager", "phone number to show " + contactShowNum);
                                    // The type column is the phone-or-email marker, and it becomes
                                    // the model's data type.
                                    dataType = phoneDataCursor.getInt(3);
                                    localSelectionArgs[0] = "" + contactId;
                                    String localSelection = "contactId=?";
                                    Cursor localUserCursor = mDB.query("local_user", localProjections, localSelection,
                                            localSelectionArgs, null, null, null);
                                    if (localUserCursor != null) {
                                        while (localUserCursor.moveToNext()) {
                                            byte[] photo = localUserCursor.getBlob(0);
                                            localNameKey = localUserCursor.getString(1);
                                            // a phone number together with the local name identifies one entry
                                            localPhoneNum = phoneNum + localNameKey;
                                            // Example: user A links contact 12 through N1, and
                                            // user B then links contact 12 through N2. At B's
                                            // match, 12 is already in contactIdList and the key N2
                                            // plus the name is new, so 12 is recorded as
                                            // duplicated and both models show their numbers.
                                            if (contactIdList.contains(contactId)
                                                    && phoneNameKey2ContactMap.get(localPhoneNum) == null) {
                                                duplicatedContactIdList.add(Long.valueOf(contactId));
                                            } else {
                                                contactIdList.add(Long.valueOf(contactId));
                                            }

                                            // The first local row that matches binds the user
                                            // model itself: its id, number, display number, data
                                            // type, local name and local photo.
                                            if (elraniaModel.getContactId() == 0L) {
                                                elraniaModel.setContactId(contactId);
                                                elraniaModel.setContactNum(phoneNum);
                                                elraniaModel.setContactShowNumString(contactShowNum);
                                                elraniaModel.setDataType(dataType);
                                                elraniaModel.setContactName(localNameKey);
                                                if (photo != null) {
                                                    elraniaModel.setLocalPhoto(photo);
                                                }

                                                // If another model already holds this
                                                // number-and-name key, the user model is not added
                                                // and its name is not put in userId2Name, so the
                                                // earlier model stands for that entry.
                                                if (phoneNameKey2ContactMap.get(localPhoneNum) == null) {
                                                    userId2Name.put(elraniaModel.getUserId(), elraniaModel.getContactNameForUI());
                                                    contactList.add(elraniaModel);
                                                    phoneNameKey2ContactMap.put(localPhoneNum, elraniaModel);
                                                } else {
                                                    TZLog.d("DBContactManager", "The phone number already has related to dingotne friend " + phoneNum);
                                                }
                                            } else if (phoneNameKey2ContactMap.get(localPhoneNum) == null) {
                                                contact = new ContactListItemModel();
                                                contact.setUserId(userId);
                                                contact.setElraniaId(elraniaId);
                                                contact.setContactId(contactId);
                                                contact.setContactName(localNameKey);
                                                contact.setCallCount(0);
                                                contact.setMsgCount(0);
                                                contact.setContactNum(phoneNum);
                                                contact.setContactShowNumString(contactShowNum);
                                                contact.setDataType(dataType);
                                                contact.setPhoto(blob);
                                                contact.setNickName(nickName);
                                                if (photo != null) {
                                                    contact.setLocalPhoto(photo);
                                                }

                                                contactList.add(contact);
                                                phoneNameKey2ContactMap.put(localPhoneNum, contact);
                                            } else {
                                                TZLog.d("DBContactManager", "The phone number already related to elrania " + phoneNum);
                                            }
                                        }

                                        localUserCursor.close();
                                    }
                                }
                            } else {
                                // A user with no matching local rows is listed unlinked under its
                                // server name.
                                TZLog.d("DBContactManager", "can't relate to local contact");
                                userId2Name.put(elraniaModel.getUserId(), elraniaModel.getContactNameForUI());
                                contactList.add(elraniaModel);
                            }
                            phoneDataCursor.close();
                        }
                    }
                }
                cursor.close();
            }
            Iterator iterator = contactList.iterator();

            // Every model whose contact id was recorded as duplicated is flagged to show its
            // number, including the first model bound to that id.
            while (iterator.hasNext()) {
                ContactListItemModel elraniaModel = (ContactListItemModel) iterator.next();
                if (duplicatedContactIdList.contains(elraniaModel.getContactId())) {
                    elraniaModel.setNeedShowNum(true);
                }
            }
            // Same legacy-sort property and ignored sort failure as in setInviteListFlagAsync.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            try {
                Collections.sort(contactList, new ContactListItemComparator());
            } catch (Exception e) {
            }

            // The name cache, the contact list and the ELRANIA_REFRESH_COMPLETE broadcast are
            // replaced together on the main thread.
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    ContactNameCache.getInstance().replaceAllNames(userId2Name);
                    ContactDataManager.getInstance().replaceContacts(contactList);
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.ELRANIA_REFRESH_COMPLETE));
                }
            });
            // initGroupList runs on the calling thread right after the post. It reads the same
            // contactList object that the main-thread runnable passes to replaceContacts, to copy
            // member names and numbers.
            initGroupList(contactList);
            TZLog.i("DBContactManager", String.format("initElraniaContactList threadId(%d) end",
                    Thread.currentThread().getId()));
        }
    }

    /**
     * Loads every dt_user row except the signed-in user into ContactDataManager as DTFriend
     * objects, keeping their profile and device version codes. It then sets each friend's HD
     * head-image version from dt_head_hdimage, with one query per friend. Friends added to
     * ContactDataManager before this call also get the HD version. updateDtUserNameAsync also
     * writes the reserved2 column that becomes localProfileVersionCode.
     */
    public static void initElraniaFriendList() {

        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String[] projections = new String[] { "userId", "elraniaId", "name", "md5PhoneNum", "md5PhoneNum2", "md5Email", "facebookId", "flag", "devicesVersionCode", "profileVersionCode", "areaCode", "countryCode", "reserved2", "reserved3" };
        String selection = "userId <> ?";
        Cursor cursor = mDB.query("dt_user", projections, selection, new String[]{DtAppInfo.getInstance().getUserIdValue()}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long userId = cursor.getLong(0);
                long elraniaId = cursor.getLong(1);
                String displayName = cursor.getString(2);
                String md5PhoneNumber = cursor.getString(3);
                String md5PhoneNumber2 = cursor.getString(4);
                String md5Email = cursor.getString(5);
                long facebookId = cursor.getLong(6);
                int flag = cursor.getInt(7);
                int devicesVersionCode = cursor.getInt(8);
                int profileVersionCode = cursor.getInt(9);
                int areaCode = cursor.getInt(10);
                int countryCode = cursor.getInt(11);
                int localProfileVersionCode = cursor.getInt(12);
                DTFriend dtFriend = new DTFriend();
                dtFriend.userId = userId;
                dtFriend.dingonteId = elraniaId;
                dtFriend.displayName = displayName;
                dtFriend.md5PhoneNumber = md5PhoneNumber;
                dtFriend.md5PhoneNumber2 = md5PhoneNumber2;
                dtFriend.md5Email = md5Email;
                dtFriend.facebookId = facebookId;
                dtFriend.flag = flag;
                dtFriend.devicesVersionCode = devicesVersionCode;
                dtFriend.profileVersionCode = profileVersionCode;
                dtFriend.areaCode = areaCode;
                dtFriend.countryCode = countryCode;
                dtFriend.localProfileVersionCode = localProfileVersionCode;
                ContactDataManager.getInstance().addFriend(dtFriend);
            }
            cursor.close();
        }
        ArrayList friendList = ContactDataManager.getInstance().getAllFriends();
        if (friendList!=null) {
            for (Object item : friendList) {
                DTFriend friend = (DTFriend) item;
                DTHdImageInfo info = ContactDbManager.getHdImageInfo(friend.userId);
                if (info!=null) {
                    friend.hdHeadImgVersion = info.hdVer;
                }
            }
        }

    }

    /**
     * Rebuilds the in-memory address book from local_user and local_user_data, the tables that
     * savePhoneContactsInTransaction fills, instead of reading the contacts provider. Contacts
     * come in sortKey order, which is the lowercased pinyin name, and each contact gets its phone
     * and email entries without duplicates. Afterwards ContactDataManager is marked as having read
     * the system contacts, and search is marked initialized on the main thread.
     */
    public static void readPhoneContacts() {
        BatchTimer timer = new BatchTimer();
        FirebaseCrashlytics.getInstance().log(" elraniaId = " + DtAppInfo.getInstance().getElraniaId() + " userId = " + DtAppInfo.getInstance().getUserIdValue());
        ArrayList contactList = new ArrayList();
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String[] projections = new String[]{"contactId", "photo", "name", "queryState", "version", "sortKey"};
        String[] dataProjections = new String[]{"data2", "data3", "data1", "type", "dataType"};
        Cursor cursor = mDB.query("local_user", projections, null, null, null, null, "sortKey");
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                ArrayList<ContactListItemModel.ContactDataEntry> phoneArray = new ArrayList<>();
                ArrayList<ContactListItemModel.ContactDataEntry> emailArray = new ArrayList<>();
                String[] dataSelectionArgs = new String[1];
                long contactId = cursor.getLong(0);
                String name = cursor.getString(2);
                int queryState = cursor.getInt(3);
                int version = cursor.getInt(4);
                String pingyinName = cursor.getString(5);
                Preconditions.checkNotNull("pingyinName should not be null", pingyinName);
                ContactListItemModel model = new ContactListItemModel();
                model.setContactId(contactId);
                model.setContactName(name);
                model.setVersionCode(version);
                // flag 1 and userId 0 mark a plain address-book contact. setEmailListFlagAsync
                // treats userId 0 as a contact without a linked user.
                model.setFlag(1);
                model.setCallCount(0);
                model.setMsgCount(0);
                model.setNeedShowNum(false);
                model.setUserId(0L);
                model.setPhoneNumberArray(phoneArray);
                model.setEmailArray(emailArray);
                model.setQueryState(queryState);
                model.setPingyinName(pingyinName);
                dataSelectionArgs[0] = "" + contactId;
                // "type desc" brings all rows of one kind, phone or email, before the other. The
                // first row read sets the contact's primary number.
                Cursor dataCursor = mDB.query("local_user_data", dataProjections, "contactId=?", dataSelectionArgs, null, null, "type desc");
                if (dataCursor != null) {
                    nextData:
                    while (dataCursor.moveToNext()) {
                        // Columns: data2 is the stored parsed form, data3 its hash, data1 the text
                        // as typed. The type column (phone-or-email marker) goes to the entry's
                        // data type, and the dataType column (the provider's label) goes to the
                        // entry's type. The names are crossed between the table and the entry.
                        String data = dataCursor.getString(0);
                        String md5Data = dataCursor.getString(1);
                        String originalData = dataCursor.getString(2);
                        int type = dataCursor.getInt(3);
                        // This runs for every row, so after the loop the model's data type is the
                        // type of the last row read.
                        model.setDataType(type);
                        int dataType = dataCursor.getInt(4);
                        ContactListItemModel.ContactDataEntry entry = new ContactListItemModel.ContactDataEntry();
                        entry.setData(data);
                        entry.setType(dataType);
                        entry.setmOriginalData(originalData);
                        entry.setMd5Data(md5Data);
                        entry.setDataType(type);
                        // Entries that are not yet parsed are refreshed in memory only when
                        // connected. Phone data becomes the parsed number, falling back to the
                        // stored data2 when parsing gives null or "". Email data becomes the
                        // original text. The hash is recomputed from the result. The table is not
                        // rewritten here.
                        if (!entry.hasParsed() && DtAppInfo.getInstance().isConnected()) {
                            if (type == VersionConstants.defaultVersion) {
                                String parsedNumber = PhoneNumberParser.parserPhoneNumber(originalData);
                                if (parsedNumber != null && !"".equals(parsedNumber)) {
                                    data = parsedNumber;
                                }
                            } else {
                                data = originalData;
                            }
                            String md5 = DtUtil.md5HexDigest(data);
                            entry.setData(data);
                            entry.setMd5Data(md5);
                        }
                        model.setDataDesc(dataType);
                        // The first row that leaves the primary number unset fixes it, along with
                        // the display string and data type.
                        if (model.getContactNum() == null || model.getContactNum().isEmpty()) {
                            model.setContactNum(data);
                            model.setContactShowNumString(originalData);
                            model.setDataType(type);
                        }
                        if (type == VersionConstants.defaultVersion) {
                            Iterator iterator = phoneArray.iterator();
                            while (iterator.hasNext()) {
                                ContactListItemModel.ContactDataEntry saved = (ContactListItemModel.ContactDataEntry) iterator.next();
                                // Phones are compared by digits only, so "+1 555-0100" and
                                // "15550100" count as the same number and the second one is
                                // skipped.
                                if (saved.getData().replaceAll("[^\\d]*", "")
                                        .equals(entry.getData().replaceAll("[^\\d]*", ""))) {
                                    continue nextData;
                                }
                            }
                            phoneArray.add(entry);
                            continue;
                        }
                        if (type == VersionConstants.initialVersion) {
                            Iterator iterator = emailArray.iterator();
                            while (iterator.hasNext()) {
                                ContactListItemModel.ContactDataEntry saved = (ContactListItemModel.ContactDataEntry) iterator.next();
                                // Emails are compared as exact strings, which works because the
                                // loaders store them lowercased.
                                if (saved.getData().equals(entry.getData())) {
                                    continue nextData;
                                }
                            }
                            emailArray.add(entry);
                        }
                    }
                    dataCursor.close();
                }
                if (model.getPhoneNumberArray() != null) {
                    model.setPhoneCount(model.getPhoneNumberArray().size());
                }
                contactList.add(model);
            }
            cursor.close();
        }
        // setSystemContactsRead(true) comes only after the contacts are added and the list is
        // built. initElraniaContactList therefore takes its in-memory branch only once this
        // address book is in ContactDataManager.
        ContactDataManager.getInstance().addPhoneContacts(contactList);
        ContactDataManager.getInstance().buildContactList();
        ContactDataManager.getInstance().setSystemContactsRead(true);
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                ContactSearchManager.getInstance().setInitialized();
            }
        });
        TZLog.i("DBContactManager", "readPhoneContacts cost " + timer.elapsed() + "ms total size " + contactList.size());
    }

    /**
     * Moves every local_user row from queryState 1 back to 0. update returns the number of changed
     * rows.
     */
    public static void resetContactQueryState() {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "queryState=?";
        String[] whereArgs = new String[]{"1"};
        ContentValues values = new ContentValues();
        values.put("queryState", 0);
        int result = mDB.update("local_user", values, whereClause, whereArgs);
        if (result < 0) {
            String.format("resetContactQueryStateFromQueryingToInit update failed");
        }

    }

    /**
     * Sets queryState on the given local_user rows using one placeholder per id. Three ids give
     * "contactId =? or contactId =? or contactId =?". An empty list does nothing.
     */
    public static void updateQueryStateByContactIds(ArrayList contactIdList, int queryState) {
        if (contactIdList.size() > 0) {
            String whereClause = "";
            String[] whereArgs = new String[contactIdList.size()];

            int i;
            for (i = 0; i < contactIdList.size() - 1; ++i) {
                whereClause = whereClause + "contactId =? or ";
                whereArgs[i] = "" + contactIdList.get(i);
            }

            whereClause = whereClause + "contactId =?";
            whereArgs[contactIdList.size() - 1] = "" + contactIdList.get(contactIdList.size() - 1);
            ContentValues values = new ContentValues();
            values.put("queryState", queryState);

            // A failed update is reported through GaTracker with the stack trace and is not
            // thrown.
            try {
                DatabaseHelper.getInstance().getWritableDatabaseSafe().update("local_user", values, whereClause, whereArgs);
            } catch (Exception e) {
                String ex = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
                GaTracker.getInstance().setFlag(ex, false);
            }
        }

    }

    /**
     * Returns the data15 photo bytes of a raw contact's photo row in the contacts provider. If
     * there are several rows, the last one wins. It returns null when there is no row or when the
     * query fails, for example without permission.
     */
    public static byte[] getSystemContactPhoto(long rawContactId) {
        String[] projection = new String[]{"data15"};
        String selection = "raw_contact_id=? and mimetype=?";
        String[] selectionArgs = new String[]{"" + rawContactId, "vnd.android.cursor.item/photo"};
        Cursor photoCursor = null;
        byte[] photoByte = null;
        try {
            photoCursor = DTApplication.getInstance().getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
        } catch (Exception e) {
            TZLog.i("DBContactManager", "permission_err:query cursor");
        }
        if (photoCursor != null) {
            while (photoCursor.moveToNext()) {
                photoByte = photoCursor.getBlob(0);
            }
            photoCursor.close();
        }
        return photoByte;
    }

    /**
     * Prefers the bytes HeadImgMgr already holds and falls back to the dt_user.photo blob. It
     * returns null when neither has an image.
     */
    public static byte[] getHeadImage(long userId) {
        byte[] photoByte = HeadImgMgr.getInstance().getElraniaPhotoBytes(userId);
        if (photoByte != null) {
            return photoByte;
        } else {
            Cursor c = null;
            SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            String[] projections = new String[]{"photo"};
            String selection = "userId=?";
            c = mDB.query("dt_user", projections, selection, new String[]{"" + userId}, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    photoByte = c.getBlob(0);
                }
                c.close();
            }

            return photoByte;
        }
    }

    /**
     * Inserts one local_user row. pingyinName is stored as sortKey, the order readPhoneContacts
     * reads in, and it is checked to be non-null first. insert returns a negative row id on
     * failure, which is logged.
     */
    public static void saveContact2(long contactId, String name, String pingyinName, int version) {
        Preconditions.checkNotNull("pingyinName should not be null", pingyinName);

        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        ContentValues values = new ContentValues();
        values.put("contactId", Long.valueOf(contactId));
        values.put("name", name);
        values.put("sortKey", pingyinName);
        values.put("version", version);
        long rowId = mDB.insert("local_user", null, values);
        String.format("saveContact contactId(%d) name(%s) rowId(%d)", contactId, name, rowId);
        if (rowId < 0L) {
            TZLog.e("DBContactManager", String.format("saveContact failed"));
        }

    }

    /**
     * Inserts one local_user_data row for a phone number or email. data1 keeps the text as typed,
     * type holds the phone-or-email marker, and dataType holds the provider's label. Null or empty
     * text stores nothing.
     */
    public static void saveLocalUserData(long contactId, String phoneNum, int dataType, int type) {
        if (phoneNum != null && !phoneNum.equals("")) {
            SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            ContentValues displaynumValues = new ContentValues();
            displaynumValues.put("contactId", Long.valueOf(contactId));
            displaynumValues.put("type", type);
            displaynumValues.put("dataType", dataType);
            displaynumValues.put("data1", phoneNum);
            String rawNum;
            // When connected, data2 holds the parsed form, with
            // PhoneNumberParser.getProcessedString used when parsing gives null, and data3 holds
            // its hash. initElraniaContactList matches users against these hashes.
            if (DtAppInfo.getInstance().isConnected()) {
                rawNum = PhoneNumberParser.parserPhoneNumber(phoneNum);
                if(rawNum == null) {
                    TZLog.e("DBContactManager", "raw num is null:" + phoneNum);
                    rawNum = PhoneNumberParser.getProcessedString(phoneNum);
                }

                String md5PhoneNumber = DtUtil.md5HexDigest(rawNum);
                displaynumValues.put("data2", rawNum);
                displaynumValues.put("data3", md5PhoneNumber);
            } else {
                // Offline, the typed text goes into both data2 and data3. updateLocalUserData can
                // later rewrite both for this row, matching on contactId and data1.
                displaynumValues.put("data2", phoneNum);
                displaynumValues.put("data3", phoneNum);
            }

            mDB.insert("local_user_data", null, displaynumValues);
        } else {
            String.format("saveLocalUserData displayNum is empty");
        }

    }

    /**
     * Copies one raw contact's phone rows from the provider into local_user and local_user_data.
     * contactIdList works as the caller's seen-set. The first time an id is seen it is added, and
     * the contact row and photo are stored. Every phone row is stored as local_user_data, even for
     * ids already seen.
     */
    public static void saveSystemContact(ArrayList contactIdList, long contactId) {
        String[] projection = new String[]{"raw_contact_id", "display_name", "photo_id", "data1", "data2", "version"};
        String[] selectionArgs = new String[]{"" + contactId};
        Cursor cursor;
        try {
            cursor = DTApplication.getInstance().getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "raw_contact_id=?", selectionArgs, null);
        } catch (Exception e) {
            TZLog.i("DBContactManager", "permission_errphone_contact:" + e.getMessage());
            cursor = null;
        }
        if (cursor != null) {
            TZLog.i("DBContactManager", "cursor != null");
            while (cursor.moveToNext()) {
                String contactName = SpecialCharacterUtil.replaceSpecialCharacterUploadSystemContact(cursor.getString(1));
                long photoId = cursor.getLong(2);
                String phoneNum = cursor.getString(3);
                int phoneType = cursor.getInt(4);
                int version = cursor.getInt(5);
                String pingyinName = org.apache.commons.lang.StringUtils.lowerCase(PingYinUtil.getPingYin(contactName), Locale.US);
                TZLog.i("DBContactManager", "saveLocalUserData(contactId, phoneNum, phoneType,");
                if (!contactIdList.contains(contactId)) {
                    TZLog.i("DBContactManager", "saveContact(contactId, contactName, version);");
                    contactIdList.add(Long.valueOf(contactId));
                    saveContact2(contactId, contactName, pingyinName, version);
                    if (photoId > 0L) {
                        saveLocalHeadImage(contactId, getSystemContactPhoto(contactId));
                    }
                }
                // The phone label goes into the dataType column, and defaultVersion marks the row
                // as a phone.
                saveLocalUserData(contactId, phoneNum, phoneType, VersionConstants.defaultVersion);
            }
            cursor.close();
        }
    }

    public static void saveLocalHeadImage(long contactId, byte[] photo) {
        // Stored under HeaderType.Local, keyed by the address-book contact id.
        HeadImgMgr.getInstance().saveHeadImg(contactId, HeadImgMgr.HeaderType.Local, photo);
    }

    public static void saveElraniaHeadImage(long userId, byte[] photo) {
        // User ids of 0 or below are ignored, and any exception from the image store is dropped.
        if (userId > 0L) {
            try {
                HeadImgMgr.getInstance().saveHeadImg(userId, HeadImgMgr.HeaderType.Elrania, photo);
            } catch (Exception e) {
            }
        }
    }

    public static void savePhoneContactsArray(SparseArray contactArray) {
        // Thin wrapper kept as the target of savePhoneContactsAsync.
        savePhoneContacts(contactArray);
    }

    public static void savePhoneContactsAsync(final SparseArray contactArray) {
        // Posts the array itself, not a copy. saveAllPhoneContacts makes no further changes to it
        // after posting.
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                savePhoneContactsArray(contactArray);
            }
        });
    }

    public static void saveElraniaHeadImageAsync(final long userId, final byte[] photo) {
        // Posted through MainLooperThread, so the caller returns before the image is stored.
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveElraniaHeadImage(userId, photo);
            }
        });
    }

    /**
     * Writes the contacts in transactions of at most 200. For example, 450 contacts are saved as
     * 200, 200 and 50. null slots in the SparseArray are skipped.
     */
    public static void savePhoneContacts(SparseArray contactArray) {
        TZLog.i("DBContactManager", "savePhoneContacts size = " + contactArray.size());
        ArrayList list = new ArrayList();

        for(int i = 0; i < contactArray.size(); ++i) {
            ContactListItemModel contact = (ContactListItemModel)contactArray.get(contactArray.keyAt(i));
            if (contact != null) {
                list.add(contact);
            }

            // save in batches of 200 contacts per transaction
            if (list.size() >= 200) {
                // The batch is saved synchronously before clear() empties the list for the next
                // 200.
                savePhoneContactsInTransaction(list);
                list.clear();
            }
        }

        if (list.size() > 0) {
            savePhoneContactsInTransaction(list);
        }

    }

    public static void savePhoneContactList(ArrayList modelList) {
        savePhoneContactsInTransaction(modelList);
    }

    public static void savePhoneContactListAsync(final ArrayList modelList) {
        // ArrayList.clone is a shallow copy. The caller may then add or remove items in its own
        // list while the save runs, but the models themselves are shared.
        final ArrayList copy = (ArrayList)modelList.clone();
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                savePhoneContactList(copy);
            }
        });
    }

    /**
     * Saves every model in one transaction. If any model throws, setTransactionSuccessful is
     * skipped and endTransaction rolls the whole batch back. The exception is only logged.
     */
    public static void savePhoneContactsInTransaction(ArrayList modelList) {
        TZLog.i("DBContactManager", "begin savePhoneContacts");
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();

        try {
            mDB.beginTransaction();

            ContactListItemModel contact;
            // saveContactModel sits in the loop's update clause, so it runs after each model is
            // fetched in the body.
            for(Iterator iterator = modelList.iterator(); iterator.hasNext(); saveContactModel(contact)) {
                contact = (ContactListItemModel)iterator.next();
            }

            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            TZLog.e("DBContactManager", "savePhoneContacts exceptoion");
        } finally {
            // endTransaction is called only when a transaction is open, which also covers a
            // failure inside beginTransaction. A full disk at commit is logged instead of thrown.
            if (mDB.inTransaction()) {
                try {
                    mDB.endTransaction();
                } catch (SQLiteFullException e) {
                    TZLog.e("DBContactManager", "endTransaction SQLiteFullException");
                }
            }

        }

        TZLog.i("DBContactManager", "end savePhoneContacts");
    }

    /**
     * Stores one contact: its local_user row, then one local_user_data row per phone entry marked
     * defaultVersion, then one per email entry marked initialVersion. The typed text from
     * getmOriginalData is passed on, so saveLocalUserData derives the parsed form and hash again.
     */
    public static void saveContactModel(ContactListItemModel contact) {
        saveContact2(contact.getContactId(), contact.getContactName(), contact.getPingyinName(), contact.getVersionCode());
        ArrayList phoneArray = contact.getPhoneNumberArray();
        ArrayList entries;
        Iterator entryIterator;
        ContactListItemModel.ContactDataEntry entry;
        if (phoneArray != null && !phoneArray.isEmpty()) {
            entries = phoneArray;

            for(entryIterator = entries.iterator(); entryIterator.hasNext(); saveLocalUserData(contact.getContactId(), entry.getmOriginalData(), entry.getType(), VersionConstants.defaultVersion)) {
                entry = (ContactListItemModel.ContactDataEntry)entryIterator.next();
            }
        }

        entries = contact.getEmailArray();
        if (entries != null && !entries.isEmpty()) {
            entryIterator = entries.iterator();

            while(entryIterator.hasNext()) {
                entry = (ContactListItemModel.ContactDataEntry)entryIterator.next();
                saveLocalUserData(contact.getContactId(), entry.getmOriginalData(), entry.getType(), VersionConstants.initialVersion);
            }
        }

    }

    /**
     * Rewrites the parsed form (data2) and hash (data3) of a contact's row, identified by its
     * typed text in data1. Failures are reported through GaTracker.
     */
    public static void updateLocalUserData(long contactId, String originalData, String data, String md5Data) {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = String.format(Locale.US, "%s = ? and %s = ?", "contactId", "data1");
        String[] whereArgs = new String[]{"" + contactId, originalData};
        ContentValues values = new ContentValues();
        values.put("data2", data);
        values.put("data3", md5Data);

        try {
            mDB.update("local_user_data", values, whereClause, whereArgs);
        } catch (Exception e) {
            String ex = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            GaTracker.getInstance().setFlag(ex, false);
        }
    }

    /**
     * Deletes the raw contact from the system contacts provider, then clears this app's records
     * for it through deleteContactByContactId. rowId 0 returns false at once. It returns true only
     * when both steps finish without an exception.
     */
    public static boolean deleteSystemContact(long rowId) {
        boolean result = false;
        if (rowId == 0) {
            return result;
        }

        try {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

            operationList.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rowId)).build());

            // "com.android.contacts" is the contacts provider's authority, the value of
            // ContactsContract.AUTHORITY.
            ContentProviderResult[] results = DTApplication.getInstance().getContentResolver()
                    .applyBatch("com.android.contacts", operationList);

            TZLog.i("DBContactManager", "deleteSystemContact results = " + Arrays.toString(results));

            deleteContactByContactId(rowId);

            result = true;
        } catch (Exception e) {
            TZLog.i("DBContactManager", "permission_errdeletePhoneContact e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    /**
     * Removes a contact from this app's tables and memory, and queues server-side cleanup for
     * every number or email that no other contact shares anymore. Each such hash belonging to a
     * known friend puts that friend in a user-delete batch. Other hashes go to the phone or email
     * delete lists. It does nothing when the contact is not in ContactDataManager.
     */
    public static void deleteContactByContactId(final long contactId) {
        TZLog.i("DBContactManager", "deleteContactByContactId contactId " + contactId);
        ArrayList delDtUserList = new ArrayList();
        ArrayList delPhoneList = new ArrayList();
        ArrayList delEmailList = new ArrayList();
        ContactDataManager dataManager = ContactDataManager.getInstance();
        // ContactDataManager keys phone contacts and its hash-to-contact lists by int ids.
        int intContactId = (int) contactId;
        ContactListItemModel contactItemModel = dataManager.getPhoneContactById(intContactId);
        if (contactItemModel != null) {
            ArrayList dataList = new ArrayList();
            if (contactItemModel.getPhoneNumberArray() != null && contactItemModel.getPhoneNumberArray().size() > 0) {
                dataList.addAll(contactItemModel.getPhoneNumberArray());
            }
            if (contactItemModel.getEmailArray() != null && contactItemModel.getEmailArray().size() > 0) {
                dataList.addAll(contactItemModel.getEmailArray());
            }
            for (Object dataItem : dataList) {
                ContactListItemModel.ContactDataEntry entry =
                        (ContactListItemModel.ContactDataEntry) dataItem;
                int type = entry.getDataType();
                String md5PhoneNumber = entry.getMd5Data();
                TZLog.i("DBContactManager", " deleteContactByContactId contactId " + contactId + " data " + entry.getData() + " type " + type);
                if (md5PhoneNumber == null || "".equals(md5PhoneNumber)) {
                    TZLog.i("DBContactManager", "md5 is null");
                    // A missing hash is rebuilt in the same way as the connected path of
                    // saveLocalUserData, except that unparseable text is hashed as typed.
                    String rawNum = PhoneNumberParser.parserPhoneNumber(entry.getmOriginalData());
                    if (rawNum != null) {
                        md5PhoneNumber = DtUtil.md5HexDigest(rawNum);
                    } else {
                        md5PhoneNumber = DtUtil.md5HexDigest(entry.getmOriginalData());
                    }
                }

                ArrayList md5CacheList = ContactDataManager.getInstance().getContactIdsByMd5(md5PhoneNumber);
                if (md5CacheList != null) {
                    TZLog.i("DBContactManager", " contact is list " + Arrays.toString(md5CacheList.toArray()));
                    // Boxing with Integer.valueOf makes this remove(Object), which removes the id
                    // by value. remove(int) would remove by index.
                    md5CacheList.remove(Integer.valueOf(intContactId));
                    TZLog.i("DBContactManager", " after remove contact is list " + Arrays.toString(md5CacheList.toArray()));
                    // Once no contact holds this hash, it is released: a friend with that hash is
                    // queued for user removal, and otherwise the hash joins the email or phone
                    // list according to the entry's marker.
                    if (md5CacheList.size() == 0) {
                        DTFriend dtFriend = ContactDataManager.getInstance().getFriendByHash(md5PhoneNumber);
                        if (dtFriend != null) {
                            delDtUserList.add(Long.valueOf(dtFriend.userId));
                            continue;
                        }

                        if (type == VersionConstants.initialVersion) {
                            delEmailList.add(md5PhoneNumber);
                            continue;
                        } else if(type == VersionConstants.defaultVersion){
                            delPhoneList.add(md5PhoneNumber);
                        }
                    }
                }
            }

            if (delDtUserList.size() > 0) {
                TZLog.i("DBContactManager", "deleteContactByContactId del user list size = " + delDtUserList.size());
                UpdateSystemContactsTask task = new UpdateSystemContactsTask(null, delDtUserList);
                TaskManager.getInstance().enqueue(task);
            }

            // The in-memory removal runs on the main thread, while the tables below are cleaned on
            // the current thread.
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    ContactDataManager.getInstance().removeContactByContactId(contactId);
                }
            });

            TZLog.i("DBContactManager", "deleteContactById delete email list size = " + delEmailList.size() + " phone number size = " + delPhoneList.size());
            if (delEmailList.size() > 0 || delPhoneList.size() > 0) {
                DeleteContactTask task = new DeleteContactTask(delPhoneList, delEmailList);
                TaskManager.getInstance().enqueue(task);
            }

            // Each friend whose last linking number went away loses its dt_user and profile rows,
            // as well as its ContactDataManager entry.
            for (Object boxedUserId : delDtUserList) {
                long userId = (Long) boxedUserId;
                deleteDtUser(userId);
            }

            String selection = "contactId = ?";
            String[] selectionArgs = new String[]{"" + contactId};
            SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            // Both local tables are keyed by contactId, so the same selection clears the contact
            // row and all its data rows.
            mDB.delete("local_user", selection, selectionArgs);
            mDB.delete("local_user_data", selection, selectionArgs);
            ContactDataManager.getInstance().removePhoneContact(intContactId);
        }

    }

    /**
     * Deletes the system contact and rebuilds the user list on the AsyncTask thread pool, then
     * runs callBack in onPostExecute.
     */
    public static void deletePhoneContactsAsync(final long contactId, final Runnable callBack) {
        (new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                ContactDbManager.deleteSystemContact(contactId);
                ContactDbManager.initElraniaContactList();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                callBack.run();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads groups of type 1 or 6 from dt_group with their members from dt_group_subuser into
     * GroupModel objects. Member names, numbers and flags are refreshed from wholeContactList by
     * user id. Groups are sorted by name and published to the main thread, together with their
     * names, a pending friend-list request if one is due, and GROUP_REFRESH_COMPLETE.
     */
    public static void initGroupList(final ArrayList wholeContactList) {
        final ArrayList groupList = new ArrayList();
        final Map groupNameMap = new HashMap();
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String[] projections = new String[]{"groupId", "elraniaId", "groupName", "groupPhoto",
                "groupVersion", "groupType", "groupOwnerId", "reserved9", "reserved1", "reserved2", "reserved3"};

        String selection = String.format(Locale.US, "groupType in (%d, %d)", 1, 6);
        String[] memberProjections = new String[]{"userId", "elraniaId", "contactId", "reserved1", "reserved2", "reserved3"};
        Cursor cursor = mDB.query("dt_group", projections, selection, null, null, null, null);
        if (cursor != null) {
            TZLog.i("DBContactManager", "initGroupList group cursor\'s count = " + cursor.getCount());

            try {
                while (cursor.moveToNext()) {
                    long groupId = cursor.getLong(0);
                    long elraniaId = cursor.getLong(1);
                    String groupName = cursor.getString(2);
                    byte[] photo = cursor.getBlob(3);
                    long groupVersion = cursor.getLong(4);
                    int groupType = cursor.getInt(5);
                    long ownerId = cursor.getLong(6);
                    String reserved9 = cursor.getString(7);
                    String reserved1 = cursor.getString(8);
                    String reserved2 = cursor.getString(9);
                    int reserved3 = cursor.getInt(10);

                    final GroupModel group = new GroupModel();
                    group.setGroupId(groupId);
                    group.setGroupName(groupName);
                    group.setElraniaId(elraniaId);
                    group.setCallCount(0);
                    group.setMsgCount(0);
                    group.setGroupVersion(groupVersion);
                    group.setGroupType(groupType);
                    group.setGroupOwnerId(ownerId);
                    group.setGroupBackGroundUrl(reserved1);
                    group.setApplyToAllMemberFlag(reserved2);
                    group.setProfileVersionCode(reserved3);
                    HeadImgMgr headImgMgr = HeadImgMgr.getInstance();
                    HeadImgMgr.HeaderType headerType = HeadImgMgr.HeaderType.Elrania;
                    // The stored blob becomes the group's head image only when HeadImgMgr has
                    // none, so an image already held is kept.
                    if (!headImgMgr.hasHeadImg(groupId, headerType)) {
                        HeadImgMgr.getInstance().saveHeadImg(groupId, headerType, photo);
                    }
                    DTHdImageInfo hdInfo = getHdImageInfo(groupId);
                    if (hdInfo != null) {
                        group.setHdHeadImgVersion(hdInfo.hdVer);
                    }
                    boolean isAddLimited = true;
                    try {
                        // Boolean.parseBoolean returns false for null or for any text other than
                        // "true" (ignoring case), so the starting value of true never survives it.
                        isAddLimited = Boolean.parseBoolean(reserved9);
                    } catch (Exception e) {
                    }

                    group.setMemberAddUserDisabled(isAddLimited);
                    ArrayList<ContactListItemModel> subUserList = new ArrayList<>();

                    String[] memberSelectionArgs = new String[]{"" + groupId};
                    Cursor memberCursor = mDB.query("dt_group_subuser", memberProjections, "groupId =?", memberSelectionArgs, null, null, null);

                    if (memberCursor != null) {
                        try {
                            while (memberCursor.moveToNext()) {
                                long memberUserId = memberCursor.getLong(0);
                                long memberElraniaId = memberCursor.getLong(1);
                                long memberContactId = memberCursor.getLong(2);
                                String savedName = memberCursor.getString(3);
                                String inviteFlagText = memberCursor.getString(4);
                                TZLog.d("DBContactManager", "initGroup subUser flag = " + inviteFlagText);
                                long inviteFlag = 0L;
                                if (inviteFlagText != null && !inviteFlagText.isEmpty()) {
                                    // reserved2 holds the invite flag as decimal text. Null or
                                    // empty text means 0.
                                    inviteFlag = Long.valueOf(inviteFlagText).longValue();
                                }

                                // bit 1 marks a member who was invited by another user
                                if ((inviteFlag & 1L) > 0L) {
                                    String inviterUserId = memberCursor.getString(5);
                                    TZLog.d("DBContactManager", "initGroupList inviteUserId = " + inviterUserId);
                                    GroupMgr.getInstance().addPendingAddUser(groupId, memberUserId, Long.valueOf(inviterUserId));
                                }

                                final ContactListItemModel subUser = new ContactListItemModel();
                                subUser.setUserId(memberUserId);
                                subUser.setElraniaId(memberElraniaId);
                                subUser.setContactId(memberContactId);
                                subUser.setCallCount(0);
                                subUser.setMsgCount(0);
                                // The name saved on the member row is the fallback. A matching
                                // user in wholeContactList overrides it below.
                                if (savedName != null && !savedName.isEmpty()) {
                                    subUser.setContactName(savedName);
                                }

                                Iterator iterator = wholeContactList.iterator();

                                // The scan stops at the first contact with this user id. This is
                                // one pass over the whole list per member.
                                while (iterator.hasNext()) {
                                    ContactListItemModel wholeContact = (ContactListItemModel) iterator.next();
                                    if (wholeContact.getUserId() == memberUserId) {
                                        subUser.setContactName(wholeContact.getContactName());
                                        subUser.setContactNum(wholeContact.getContactNum());
                                        subUser.setFlag(wholeContact.getFlag());
                                        subUser.setNeedShowNum(wholeContact.isNeedShowNum());
                                        subUser.setNickName(wholeContact.getNickName());
                                        break;
                                    }
                                }

                                subUserList.add(subUser);
                            }

                            // An exception from a member row is dropped. The group keeps the
                            // members read so far, and the finally block closes the cursor if it
                            // is still open.
                            memberCursor.close();
                        } catch (Exception e) {
                        } finally {
                            if (memberCursor.isClosed() == false) {
                                memberCursor.close();
                            }
                        }
                    }

                    // userCount is the number of member rows read, not the stored userCount
                    // column.
                    group.addSubUserList(subUserList);
                    group.setUserCount(subUserList.size());
                    groupNameMap.put(group.getGroupId(), group.getGroupName());
                    groupList.add(group);
                }

                cursor.close();
            } catch (Exception e) {
            } finally {
                // An exception in the group loop stops reading the remaining groups. The groups
                // built so far are still sorted and published below.
                if (cursor.isClosed() == false) {
                    cursor.close();
                }

            }
        } else {
            TZLog.e("DBContactManager", "initGroupList cursor is null");
        }

        Collections.sort(groupList, new GroupNameComparator());
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                // putAllNames adds the group names alongside the names already cached, rather than
                // replacing the cache the way initElraniaContactList does.
                ContactNameCache.getInstance().putAllNames(groupNameMap);
                ContactDataManager.getInstance().replaceGroups(groupList);
                // A friend-list request that was put off while data loaded is sent now, once, and
                // the pending mark is cleared.
                if(ContactManager.dataLoadPending) {
                    TZLog.d("DBContactManager", "Need force get friend list when data load complete");
                    ContactManager.requestFriendList();
                    ContactManager.dataLoadPending = false;
                }
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.GROUP_REFRESH_COMPLETE));
            }
        });
    }

    public static void initGroupListAsync() {
        TZLog.i("DBContactManager", "initGroupListAsync");
        // Cloned before posting, so the rebuild reads a snapshot of the contact list as it was
        // when this method was called.
        final ArrayList allcontacts = (ArrayList) ContactDataManager.getInstance().getAllContacts().clone();
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                initGroupList(allcontacts);
            }
        });
    }

    /**
     * Returns the dt_user id whose md5PhoneNum, or failing that md5PhoneNum2, equals the hash of
     * the parsed number. It returns -1 for null input and 0 when offline, when the number cannot
     * be parsed, when hashing gives null, or when no row matches. If several rows match, the last
     * one wins.
     */
    public static long getUserIdByPhoneNumber(String phoneNumber) {
        if (!DtAppInfo.getInstance().isConnected()) {
            return 0L;
        }

        if (phoneNumber != null) {
            String rawPhoneNumber = PhoneNumberParser.parserPhoneNumber(phoneNumber);
            if (rawPhoneNumber != null) {
                SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                String[] projections = new String[]{"userId"};
                String md5PhoneNumber = DtUtil.md5HexDigest(rawPhoneNumber);
                if (md5PhoneNumber == null) {
                    GaTracker.getInstance().setFlag("getUserIdByPhoneNum md5 is null rawNum " + rawPhoneNumber, false);
                    return 0;
                }

                String whereClause = "md5PhoneNum=?";
                String[] whereArgs = new String[]{md5PhoneNumber};
                long result = 0;
                Cursor cursor = mDB.query("dt_user", projections, whereClause, whereArgs, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        result = cursor.getLong(0);
                    }

                    cursor.close();
                }

                if (result == 0) {
                    whereClause = "md5PhoneNum2=?";
                    cursor = mDB.query("dt_user", projections, whereClause, whereArgs, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            result = cursor.getLong(0);
                        }

                        cursor.close();
                    }
                }

                return result;
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Replaces a user's dt_user_profile row with the given profile, using the column packing that
     * getDtUserProfile decodes. Null input is ignored. The write is posted through
     * MainLooperThread, so the caller returns first.
     */
    public static void saveDtUserProfileAsync(final DTUserProfileInfo userProfile) {
        if(userProfile == null)return;
        TZLog.i("DBContactManager", "saveDTUserProfile, gender:" + userProfile.gender);
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("userId", userProfile.getUserID());
                values.put("fullName", userProfile.getFullName());
                values.put("gender", userProfile.gender);
                values.put("birthday", userProfile.birthday);
                values.put("company", userProfile.company);
                values.put("school", userProfile.school);
                values.put("country", userProfile.address_country);
                values.put("state", userProfile.address_state);
                values.put("city", userProfile.address_city);
                values.put("note", userProfile.aboutme);
                values.put("profileVersionCode", userProfile.profileVerCode);
                values.put("reserved1", "" + userProfile.elraniaID);
                values.put("reserved2", userProfile.facebookName);
                values.put("reserved3", userProfile.age);
                values.put("reserved4", userProfile.complementBonus);
                values.put("reserved5", userProfile.emailUnverified);
                values.put("reserved6", userProfile.emailLocal);
                values.put("reserved7", userProfile.facebookJsonInfo);
                values.put("reserved8", userProfile.feeling);
                values.put("reserved9", userProfile.bgPhotoList);
                // Marital value followed directly by the address, for example 2 and "Paris" give
                // "2Paris", while a null address gives "2null".
                values.put("reserved10", userProfile.marital + "" + userProfile.fromAddr);
                values.put("mobile", String.valueOf(userProfile.activeTime));
                // Delete followed by insert acts as an upsert, so a user keeps at most one row
                // from this path.
                mDB.delete("dt_user_profile", "userId =?", new String[]{"" + userProfile.getUserID()});
                mDB.insert("dt_user_profile", null, values);
            }
        });
    }

    /**
     * The ids arrive as decimal strings and are parsed one by one, each deleted with its own
     * statement.
     */
    public static void deleteGroupSubUser(long groupId, ArrayList userIds) {
        final Iterator iterator = userIds.iterator();

        while (iterator.hasNext()) {
            String userId = (String) iterator.next();
            deleteGroupSubUser(groupId, Long.valueOf(userId).longValue());
        }

    }

    public static void deleteGroupSubUsersAsync(final long groupId, final ArrayList userIds) {
        // Posted through MainLooperThread, the deletes run after this method returns.
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteGroupSubUser(groupId, userIds);
            }
        });
    }

    /**
     * Removes one member row. Other members of the group are untouched.
     */
    public static void deleteGroupSubUser(long groupId, long userId) {
        TZLog.d("DBContactManager", "deleteGroupSubUser fromDb groupId = " + groupId + " userId = " + userId);
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "groupId =? and userId = ?";
        String[] whereArgs = new String[]{"" + groupId, "" + userId};
        mDB.delete("dt_group_subuser", whereClause, whereArgs);
    }

    public static void deleteGroupSubUserAsync(final long groupId, final long userId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteGroupSubUser(groupId, userId);
            }
        });
    }

    /**
     * Updates dt_group's version and member count for one group. No row is written when the group
     * is absent.
     */
    public static void updateGroupVersionAndUserCount(long groupId, long groupVersion, int userCount) {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "groupId=?";
        String[] whereArgs = new String[]{"" + groupId};
        ContentValues values = new ContentValues();
        values.put("groupVersion", groupVersion);
        values.put("userCount", userCount);
        mDB.update("dt_group", values, whereClause, whereArgs);
    }

    /**
     * Updates only groupVersion, leaving userCount as stored.
     */
    public static void updateGroupVersionOnly(long groupId, long groupVersion) {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "groupId=?";
        String[] whereArgs = new String[]{"" + groupId};
        ContentValues values = new ContentValues();
        values.put("groupVersion", groupVersion);
        mDB.update("dt_group", values, whereClause, whereArgs);
    }

    public static void updateGroupReserved1(long groupId, String backgroundPicUrl) {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "groupId=?";
        String[] whereArgs = new String[]{"" + groupId};
        ContentValues values = new ContentValues();
        // A null URL is stored as "", which initGroupList passes to setGroupBackGroundUrl.
        values.put("reserved1", backgroundPicUrl == null ? "" : backgroundPicUrl);
        mDB.update("dt_group", values, whereClause, whereArgs);
    }

    public static void updateGroupReserved2(long groupId, String applyAll) {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "groupId=?";
        String[] whereArgs = new String[]{"" + groupId};
        ContentValues values = new ContentValues();
        // reserved2 of dt_group holds the apply-to-all-members value that initGroupList reads.
        values.put("reserved2", applyAll);
        mDB.update("dt_group", values, whereClause, whereArgs);
    }

    public static void updateGroupReserved3(final long groupId, final int groupProfileVerCode) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Both values are numeric primitives, so the concatenated SQL contains only
                // digits.
                String sql = "update dt_group set reserved3 = " + groupProfileVerCode + " where groupId = " + groupId + ";";
                DatabaseHelper.getInstance().getWritableDatabaseSafe().execSQL(sql);
            }
        });
    }

    public static void updateGroupMemberAddDisabled(long groupId, boolean flag) {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "groupId=?";
        String[] whereArgs = new String[]{"" + groupId};
        ContentValues values = new ContentValues();
        // Stored as the text "true" or "false", which initGroupList reads back with
        // Boolean.parseBoolean.
        values.put("reserved9", "" + flag);
        mDB.update("dt_group", values, whereClause, whereArgs);
    }

    public static void updateGroupName(long groupId, String groupName) {
        TZLog.d("DBContactManager", "===updateGroupNameByGroupId======START");
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "groupId=?";
        String[] whereArgs = new String[]{"" + groupId};
        ContentValues values = new ContentValues();
        // Only this row changes. The in-memory group and name cache keep the old name until
        // initGroupList runs again.
        values.put("groupName", groupName);
        mDB.update("dt_group", values, whereClause, whereArgs);
        TZLog.d("DBContactManager", "===updateGroupNameByGroupId======END");
    }

    public static void updateGroupVersion(final int version, final long groupId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Posted through MainLooperThread; the version and id are numbers concatenated
                // into the SQL text.
                String sql = "update dt_group set groupVersion = " + version + " where groupId = " + groupId + ";";
                DatabaseHelper.getInstance().getWritableDatabaseSafe().execSQL(sql);
            }
        });
    }

    public static void updateGroupVersionAndCount(final int version, final int userCount, final long groupId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Updates version and count in one statement for the group row.
                String sql = "update dt_group set groupVersion = " + version + ", userCount = " + userCount + " where groupId = " + groupId + ";";
                DatabaseHelper.getInstance().getWritableDatabaseSafe().execSQL(sql);
            }
        });
    }

    public static void updateConversationGroupInfo(Handler handler, final int version, final int userCount, final String conversationId, final String adminiStorId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The numeric values are concatenated into the SQL, while the owner id and
                // conversation id are bound as arguments.
                String sql = "update dt_conversation set groupVersion = " + version + ", userCount = " + userCount + ", groupOwnerId = ? where conversationId = ?;";
                DatabaseHelper.getInstance().getWritableDatabaseSafe().execSQL(sql, new Object[]{String.valueOf(adminiStorId), String.valueOf(conversationId)});
            }
        });
    }

    public static void updateConversationGroupVersion(final int version, final String conversationId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Only groupVersion changes on the conversation row whose id is bound.
                String sql = "update dt_conversation set groupVersion = " + version + " where conversationId = ?;";
                DatabaseHelper.getInstance().getWritableDatabaseSafe().execSQL(sql, new Object[]{String.valueOf(conversationId)});
            }
        });
    }

    public static void updateProfileVersionCodeAsync(final long userId, final int profileVerCode) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                // Sets the server profile version of a dt_user row. reserved2 keeps its value, so
                // this does not change the local version.
                values.put("profileVersionCode", profileVerCode);
                mDB.update("dt_user", values, "userId =?", new String[]{"" + userId});
            }
        });
    }

    /**
     * reserved2 of dt_user is the local profile version that initElraniaFriendList reads as
     * localProfileVersionCode.
     */
    public static void updateUserReserved2Async(final long userId, final int newLocalProfileVersionCode) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("reserved2", newLocalProfileVersionCode);
                mDB.update("dt_user", values, "userId =?", new String[]{"" + userId});
            }
        });
    }

    /**
     * Stores a profile's full name in dt_user.name and copies profileVerCode into reserved2, the
     * local profile version column. That brings the local version up to the server version. Null
     * input is ignored, and the write is posted through MainLooperThread.
     */
    public static void updateDtUserNameAsync(final DTUserProfileInfo userProfile) {
        if(userProfile == null)return;
        TZLog.i("DBContactManager", "saveDTUserProfile, gender:" + userProfile.gender);
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("name", userProfile.getFullName());
                values.put("reserved2", userProfile.profileVerCode);
                mDB.update("dt_user", values, "userId =?", new String[]{"" + userProfile.getUserID()});
            }
        });
    }

    /**
     * Links an fb_friend row, found by its social id, to a user id and public user id, and records
     * its upload state. Failures are logged and sent to GaTracker.
     */
    public static void updateFbFriend(long userId, long publicUserId, long socialId, int uploadState) {
        TZLog.i("DBContactManager", "Facebook updateDtToFb userId = " + userId + " publicUserId = " + publicUserId + " socialId = " + socialId + " uploadstate = " + uploadState);
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "socialId = ?";
        String[] whereArgs = new String[]{"" + socialId};
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("publicUserId", publicUserId);
        values.put("uploadstate", uploadState);

        try {
            mDB.update("fb_friend", values, whereClause, whereArgs);
        } catch (Exception e) {
            String ex = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e("DBContactManager", "updateDtToFb exception" + ex);
            GaTracker.getInstance().setFlag(ex, false);
        }

    }

    /**
     * update returns the number of changed rows. It is never negative, so the log line reports
     * only a negative result.
     */
    public static void updateMd5EmailOfDtUser(long userId, String md5Email) {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "userId=?";
        String[] whereArgs = new String[]{"" + userId};
        ContentValues values = new ContentValues();
        values.put("md5Email", md5Email);
        int updateResult = mDB.update("dt_user", values, whereClause, whereArgs);
        if (updateResult < 0) {
            TZLog.e("DBContactManager", "updateMd5EmailOfDtUser failed");
        }
    }

    public static void updateMd5PhoneNum2OfDtUser(long userId, String md5PhoneNum) {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "userId=?";
        String[] whereArgs = new String[]{"" + userId};
        ContentValues values = new ContentValues();
        // Replaces the second phone hash that getUserIdByPhoneNumber and initElraniaContactList
        // match against.
        values.put("md5PhoneNum2", md5PhoneNum);
        int updateResult = mDB.update("dt_user", values, whereClause, whereArgs);
        if (updateResult < 0) {
            TZLog.e("DBContactManager", "updateMd5EmailOfDtUser failed");
        }
    }

    /**
     * Upserts a dt_group row. A count query decides between update and insert, and groupOwnerId
     * must be positive before either write.
     */
    public static void saveGroup(GroupModel groupModel) {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String selection = "select count(*) from dt_group where groupId=? ";
        String[] sellectArgs = new String[]{String.valueOf(groupModel.getGroupId())};
        Cursor cursor = mDB.rawQuery(selection, sellectArgs);
        TZLog.i("DBContactManager", "createGroup in DB, id is: " + groupModel.getGroupId());
        int existingCount = 0;
        if (cursor != null) {
            // count(*) always returns one row, so moveToNext needs no check here.
            cursor.moveToNext();
            existingCount = cursor.getInt(0);
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("groupId", groupModel.getGroupId());
        // elraniaId is written only when positive, so an update never overwrites a stored value
        // with 0.
        if (groupModel.getElraniaId() > 0L) {
            values.put("elraniaId", groupModel.getElraniaId());
        }

        values.put("groupName", groupModel.getGroupName());
        values.put("groupType", groupModel.getGroupType());
        values.put("groupOwnerId", groupModel.getGroupOwnerId());
        values.put("groupVersion", groupModel.getGroupVersion());
        values.put("userCount", groupModel.getUserCount());
        Preconditions.checkState("groupOwnerId shoudl > 0", groupModel.getGroupOwnerId() > 0L);
        values.put("groupOwnerId", groupModel.getGroupOwnerId());
        // Stored as "true" or "false" text for initGroupList's parseBoolean.
        values.put("reserved9", "" + groupModel.isMemberAddUserDisabled());
        values.put("reserved1", groupModel.getGroupBackGroundUrl());
        values.put("reserved2", groupModel.getApplyToAllMemberFlag());
        values.put("reserved3", groupModel.getProfileVersionCode());
        if (existingCount > 0) {
            TZLog.i("DBContactManager", "save Group group already in db " + groupModel.getGroupId());
            mDB.update("dt_group", values, "groupId = ?", new String[]{"" + groupModel.getGroupId()});
        } else {
            mDB.insert("dt_group", null, values);
        }

    }

    /**
     * Deletes the group row and its members whose reserved2 is 0. saveGroupSubUser writes 0 for
     * members not added through an invite, so the rows of invited members remain.
     */
    public static void deleteGroup(long groupId) {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "groupId =?";
        String[] whereArgs = new String[]{"" + groupId};
        mDB.delete("dt_group", whereClause, whereArgs);
        whereClause = "groupId =? and reserved2=0";
        mDB.delete("dt_group_subuser", whereClause, whereArgs);
    }

    public static void deleteGroupAsync(final long groupId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteGroup(groupId);
            }
        });
    }

    /**
     * Upserts one member row, keyed by group and user. reserved1 holds the saved name and
     * reserved2 holds 1 for an invited member or 0 otherwise.
     */
    public static void saveGroupSubUser(long groupId, long userId, long elraniaId, long contactId, String contactName, boolean isInvite, String inviteUserId) {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        long reserved2 = 0L;
        String selection = "select count(*) from dt_group_subuser where groupId=? and userId=? ";
        String[] sellectArgs = new String[]{String.valueOf(groupId), String.valueOf(userId)};
        int isSaved = 0;
        Cursor cursor = mDB.rawQuery(selection, sellectArgs);
        if (cursor != null) {
            cursor.moveToNext();
            isSaved = cursor.getInt(0);
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("userId", userId);
        values.put("elraniaId", elraniaId);
        values.put("contactId", contactId);
        values.put("reserved1", contactName);
        if (isInvite) {
            reserved2 = 1L;
            // The inviter id is written only for invites. Updating a member as not invited leaves
            // any earlier reserved3 in place.
            values.put("reserved3", inviteUserId);
        }

        values.put("reserved2", String.valueOf(reserved2));
        if (isSaved > 0) {
            TZLog.i("DBContactManager", "Save group sub user already in db groupId " + groupId + " userId " + userId);
            mDB.update("dt_group_subuser", values, "groupId= ? and userId = ?", new String[]{"" + groupId, "" + userId});
        } else {
            mDB.insert("dt_group_subuser", null, values);
        }

    }

    /**
     * Exact, case-sensitive match on the stored name. A null name returns false without querying.
     */
    public static boolean isGroupNameExist(String groupName) {
        if (groupName == null) {
            TZLog.e("DBContactManager", "isGroupNameExist groupName is null");
            return false;
        } else {
            SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            boolean isExist = false;
            String whereClause = "groupName=?";
            String[] whereArgs = new String[]{groupName};
            Cursor cursor = mDB.query("dt_group", null, whereClause, whereArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    isExist = true;
                }

                cursor.close();
            }

            return isExist;
        }
    }

    /**
     * Removes the friend from memory and its dt_user row, but keeps its dt_user_profile row,
     * unlike deleteDtUser.
     */
    public static void deleteDtUserRecord(long userId) {
        ContactDataManager.getInstance().removeFriend(userId);
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();

        try {
            mDB.delete("dt_user", "userId=?", new String[]{"" + userId});
        } catch (Exception e) {
            String ex = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            GaTracker.getInstance().setFlag(ex, false);
        }
    }

    /**
     * Removes the friend from memory, then deletes its dt_user and dt_user_profile rows. Failures
     * are reported to GaTracker.
     */
    public static void deleteDtUser(long userId) {
        ContactDataManager.getInstance().removeFriend(userId);
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();

        try {
            String whereClause = "userId=?";
            String[] whereArgs = new String[]{"" + userId};
            mDB.delete("dt_user", whereClause, whereArgs);
            mDB.delete("dt_user_profile", whereClause, whereArgs);
        } catch (Exception e) {
            String ex = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            GaTracker.getInstance().setFlag(ex, false);
        }

    }

    /**
     * Flags.enabled stays false while the copy runs. Afterwards the refresh is broadcast, and
     * the system contacts are queried in the background only when logged in.
     */
    public static void saveAllPhoneContact() {
        Flags.enabled = false;
        TZLog.i("DBContactManager", "saveAllPhoneContact begin");
        saveAllPhoneContacts(new ArrayList());
        TZLog.i("DBContactManager", "saveAllPhoneContact end");
        Flags.enabled = true;

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.CONTACT_REFRESH_COMPLETE));
        if(AppConnectionManager.getInstance().isLoggedIn()) {
            ContactManager.querySystemContactsInBackground();
        }
    }

    /**
     * Reads every phone row from the contacts provider, groups the rows into one model per
     * name_raw_contact_id, adds emails through loadEmailContacts, stores each model in
     * ContactDataManager and posts the database save. It then marks the system contacts read,
     * marks search initialized on the main thread, and builds the contact list.
     */
    public static void saveAllPhoneContacts(ArrayList contactIdList) {
        BatchTimer timer;
        TZLog.i("DBContactManager", "Begin saveAllPhoneContacts ");
        SparseArray dbModelArray = new SparseArray();
        // name_raw_contact_id is the raw contact that supplies an aggregated contact's name, so
        // the phone rows of one aggregate fall under one key.
        String[] projection = new String[]{"name_raw_contact_id", "display_name", "photo_id", "data1", "version", "data2"};
        timer = new BatchTimer();
        timer.start();
        Cursor cursor = null;

        try {
            Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String sortOrder = "name_raw_contact_id";
            cursor = DTApplication.getInstance().getContentResolver().query(phoneUri, projection, null, null, sortOrder);
        } catch (Exception e) {
            TZLog.i("DBContactManager", "permission_err:saveAllPhoneContacts" + e.getMessage());
        }

        TZLog.i("DBContactManager", "saveAllPhoneContact query phone contacts cost " + timer.elapsed() + " ms");
        // Restarted after the query, so the final log covers only the processing that follows.
        timer.start();
        if (cursor != null) {
            // Flags.count receives the phone row count here, and loadEmailContacts adds the email
            // row count to it.
            Flags.count = cursor.getCount();
            nextRow:
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                String contactName = cursor.getString(1);
                contactName = SpecialCharacterUtil.replaceSpecialCharacterUploadSystemContact(contactName);
                long photoId = cursor.getLong(2);
                String displayNum = cursor.getString(3);
                int version = cursor.getInt(4);
                int dataType = cursor.getInt(5);
                TZLog.i("DBContactManager", "saveAllPhoneContacts local contct phone number " + cursor.getString(3) + " name = " + contactName + " contactId = " + contactId);
                // SparseArray keys are int, so the id is cast for the lookup.
                int dbContactId = (int) contactId;
                ContactListItemModel dbModel = (ContactListItemModel) dbModelArray.get(dbContactId);
                // The first row of a contact sets its name, version, pinyin and photo.
                if (dbModel == null) {
                    dbModel = new ContactListItemModel();
                    dbModel.setContactId(contactId);
                    dbModel.setVersionCode(version);
                    dbModel.setContactName(contactName);
                    dbModel.setQueryState(0);
                    dbModel.setPingyinName(org.apache.commons.lang.StringUtils.lowerCase(PingYinUtil.getPingYin(contactName).toLowerCase(), Locale.US));
                    if (photoId > 0L) {
                        byte[] photo = getSystemContactPhoto(contactId);
                        saveLocalHeadImage(contactId, photo);
                    }

                    dbModelArray.put(dbContactId, dbModel);
                }

                ArrayList<ContactListItemModel.ContactDataEntry> phoneArray = dbModel.getPhoneNumberArray();
                if (phoneArray == null) {
                    phoneArray = new ArrayList<>();
                    dbModel.setPhoneNumberArray(phoneArray);
                }

                // The first number seen becomes the primary number, marked as a phone.
                if (dbModel.getContactNum() == null || dbModel.getContactNum().isEmpty()) {
                    dbModel.setDataDesc(dataType);
                    dbModel.setContactNum(displayNum);
                    dbModel.setContactShowNumString(displayNum);
                    dbModel.setDataType(VersionConstants.defaultVersion);
                }

                ContactListItemModel.ContactDataEntry newEntry = new ContactListItemModel.ContactDataEntry();
                newEntry.setData(displayNum);
                newEntry.setmOriginalData(displayNum);
                newEntry.setType(dataType);
                newEntry.setDataType(VersionConstants.defaultVersion);
                Iterator iterator = phoneArray.iterator();

                // skip numbers whose digits are already stored for this contact
                while (iterator.hasNext()) {
                    ContactListItemModel.ContactDataEntry savedEntry = (ContactListItemModel.ContactDataEntry) iterator.next();
                    // Digits-only comparison, as in readPhoneContacts. Null data on either side
                    // never counts as a duplicate.
                    String savedDigits = savedEntry.getData() != null ? savedEntry.getData().replaceAll("[^\\d]*", "") : null;
                    String newDigits = newEntry.getData() != null ? newEntry.getData().replaceAll("[^\\d]*", "") : null;
                    if (savedDigits != null && savedDigits.equals(newDigits)) {
                        continue nextRow;
                    }
                }
                phoneArray.add(newEntry);
            }

            cursor.close();
        }

        // Emails merge into the same array, keyed by raw_contact_id. They join a phone model only
        // when that id equals its name_raw_contact_id. Otherwise they form a model of their own.
        loadEmailContacts(dbModelArray);
        int i;
        if (dbModelArray.size() > 0) {
            for (i = 0; i < dbModelArray.size(); ++i) {
                ContactListItemModel model = (ContactListItemModel) dbModelArray.get(dbModelArray.keyAt(i));
                if (model != null) {
                    // Models go into ContactDataManager before the database write that
                    // savePhoneContactsAsync posts completes.
                    ContactDataManager.getInstance().storeContact(model);
                }
            }

            savePhoneContactsAsync(dbModelArray);
        }

        // The read flag is set before buildContactList runs. This differs from readPhoneContacts,
        // which builds the list first.
        ContactDataManager.getInstance().setSystemContactsRead(true);
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                ContactSearchManager.getInstance().setInitialized();
            }
        });
        ContactDataManager.getInstance().buildContactList();
        TZLog.i("DBContactManager", "SaveAllPhoneContacts cost " + timer.elapsed() + " ms");
    }

    /**
     * Adds each raw contact's emails from the provider to the given array, creating email-only
     * models for contacts not yet present. Emails are lowercased with Locale.US and compared
     * exactly to skip duplicates. A failed query adds nothing.
     */
    public static void loadEmailContacts(SparseArray dbModelArray) {
        Cursor mCursor = null;
        String[] mProjection = new String[]{"raw_contact_id", "display_name", "photo_id", "data1", "version", "data2"};
        String sortOrder = "raw_contact_id";

        try {
            Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            mCursor = DTApplication.getInstance().getContentResolver().query(emailUri, mProjection, null, null, sortOrder);
        } catch (Exception ex) {
        }

        if (mCursor != null) {
            Flags.count = Flags.count + mCursor.getCount();

            nextRow:
            while (mCursor.moveToNext()) {
                long contactId = mCursor.getLong(0);
                String contactName = SpecialCharacterUtil.replaceSpecialCharacterUploadSystemContact(mCursor.getString(1));
                long photoId = mCursor.getLong(2);
                String displayNum = mCursor.getString(3);
                if (displayNum != null) {
                    displayNum = displayNum.toLowerCase(Locale.US);
                } else {
                    displayNum = "";
                }

                int version = mCursor.getInt(4);
                int dataType = mCursor.getInt(5);
                int dbContactId = (int) contactId;
                ContactListItemModel dbModel = (ContactListItemModel) dbModelArray.get(dbContactId);
                if (dbModel == null) {
                    dbModel = new ContactListItemModel();
                    dbModel.setContactId(contactId);
                    dbModel.setVersionCode(version);
                    dbModel.setContactName(contactName);
                    dbModel.setQueryState(0);
                    String pinyin = PingYinUtil.getPingYin(contactName);
                    dbModel.setPingyinName(org.apache.commons.lang.StringUtils.lowerCase(pinyin.toLowerCase(), Locale.US));
                    if (photoId > 0L) {
                        byte[] photo = getSystemContactPhoto(contactId);
                        saveLocalHeadImage(contactId, photo);
                    }

                    dbModelArray.put(dbContactId, dbModel);
                }

                ArrayList<ContactListItemModel.ContactDataEntry> emailArray = dbModel.getEmailArray();
                if (emailArray == null) {
                    emailArray = new ArrayList<>();
                    dbModel.setEmailArray(emailArray);
                }

                // An email becomes the primary value only for a model that has no number yet.
                if (dbModel.getContactNum() == null || dbModel.getContactNum().isEmpty()) {
                    dbModel.setDataDesc(dataType);
                    dbModel.setContactNum(displayNum);
                    dbModel.setContactShowNumString(displayNum);
                    dbModel.setDataType(VersionConstants.initialVersion);
                }

                ContactListItemModel.ContactDataEntry entry = new ContactListItemModel.ContactDataEntry();
                entry.setData(displayNum);
                entry.setmOriginalData(displayNum);
                entry.setType(dataType);
                entry.setDataType(VersionConstants.initialVersion);
                Iterator iterator = emailArray.iterator();

                while (iterator.hasNext()) {
                    ContactListItemModel.ContactDataEntry email = (ContactListItemModel.ContactDataEntry) iterator.next();
                    if (email.getData().equals(entry.getData())) {
                        continue nextRow;
                    }
                }
                emailArray.add(entry);
            }

            mCursor.close();
        }

    }

    /**
     * Loads the server and local version of every stored HD head image into HdImageManager.
     * reserved1 holds the local version.
     */
    public static void initHdImageInfo() {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String[] projections = new String[]{"userId", "hdVer", "reserved1"};
        String selection = null;
        Cursor cursor = mDB.query("dt_head_hdimage", projections, selection, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long userId = cursor.getLong(0);
                int versionCode = cursor.getInt(1);
                int localVersion = cursor.getInt(2);
                HdImageManager.getInstance().setVersion(userId, versionCode, localVersion);
            }

            cursor.close();
        }

    }

    /**
     * Upserts a dt_head_hdimage row. A count query decides between update and insert.
     */
    public static void saveHdImageInfo(long userId, int hdVer, String smallImage, String bigImage) {
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String selection = "select count(*) from dt_head_hdimage where userId=? ";
        String[] sellectArgs = new String[]{String.valueOf(userId)};
        Cursor cursor = mDB.rawQuery(selection, sellectArgs);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("hdVer", hdVer);
        values.put("smallImage", smallImage);
        values.put("bigImage", bigImage);
        if (count > 0) {
            mDB.update("dt_head_hdimage", values, "userId = ?", new String[]{"" + userId});
        } else {
            // Only a new row gets reserved1, the local version, set equal to hdVer. An update
            // leaves reserved1 behind, until updateHdImageReserved1Async copies hdVer into it.
            values.put("reserved1", hdVer);
            mDB.insert("dt_head_hdimage", null, values);
        }

    }

    public static void updateHdImageReserved1Async(final long userId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Copies the row's own hdVer into reserved1 in one statement, marking the local
                // image as current.
                String sql = "update dt_head_hdimage set reserved1 = hdVer  where userId = " + userId + ";";
                DatabaseHelper.getInstance().getWritableDatabaseSafe().execSQL(sql);
            }
        });
    }

    public static void saveHdImageInfoAsync(final long userId, final int hdVer, final String smallImage, final String bigImage) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveHdImageInfo(userId, hdVer, smallImage, bigImage);
            }
        });
    }

    /**
     * Deletes the HD image record for one id, which can be a user or a group.
     */
    public static void deleteHdImageInfo(long userId) {
        TZLog.i("DBContactManager", "-----deleteHdImageInfoInDB: " + userId);
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        mDB.delete("dt_head_hdimage", "userId =?", new String[]{"" + userId});
    }

    public static void deleteHdImageInfoAsync(final long userId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteHdImageInfo(userId);
            }
        });
    }

    /**
     * Returns the HD version and image strings stored for a user or group id, or null when there
     * is no row. If several rows match, the last one wins.
     */
    public static DTHdImageInfo getHdImageInfo(long userOrGroupId) {
        DTHdImageInfo item = new DTHdImageInfo();
        item.userOrGroupId = userOrGroupId;
        SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String[] projections = new String[]{"hdVer", "smallImage", "bigImage", "reserved1"};
        String selection = "userId=?";
        Cursor cursor = mDB.query("dt_head_hdimage", projections, selection, new String[]{"" + userOrGroupId}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                item = null;
            } else {
                while (cursor.moveToNext()) {
                    item.hdVer = cursor.getInt(cursor.getColumnIndex("hdVer"));
                    item.smallImage = cursor.getString(cursor.getColumnIndex("smallImage"));
                    item.bigImage = cursor.getString(cursor.getColumnIndex("bigImage"));
                }
            }

            cursor.close();
        }

        return item;
    }

    /**
     * Writes the nickname into dt_user.reserved1, the column initElraniaContactList reads as
     * nickName. Ids of 0 or below, or ids with no dt_user row, are skipped. Any exception is
     * dropped.
     */
    public static void updateNickNameByUserId(long userId, String nickName) {
        try {
            SQLiteDatabase mDB = DatabaseHelper.getInstance().getWritableDatabaseSafe();
            ContentValues values = new ContentValues();
            values.put("reserved1", nickName);
            String whereClause = "userId=?";
            String[] whereArgs = new String[]{"" + userId};
            if (userId > 0L) {
                String[] projections = new String[]{"userId"};
                String selections = "userId = ?";
                String[] selectionArgs = new String[]{"" + userId};
                Cursor cursor = mDB.query("dt_user", projections, selections, selectionArgs, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                       mDB.update("dt_user", values, whereClause, whereArgs);
                        TZLog.i("DBContactManager", "linsen upDataNickName,nick:" + nickName);
                    } else {
                        TZLog.i("DBContactManager", "updatePhotoByUserId can\'t find elrania user in db. please ensure elrania save to db and then download the photo userId " + userId);
                    }

                    cursor.close();
                }
            }
        } catch (Exception e) {
        }

    }

}
