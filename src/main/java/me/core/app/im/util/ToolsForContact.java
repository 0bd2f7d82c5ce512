/*
 * Moves contact cards between chat messages and ContactBean objects, queries the Android contacts
 * provider for one raw contact, turns localized type labels into numeric types and opens the
 * matching profile screen. For sending, LocalContact2JSON serializes the bean, stores it with
 * SaveStrInFile, points the message's clip fields at the file and hands the message to ChatMgr.
 * For receiving, JSON2LocalContact reads that file back through getTextContent and parses it. The
 * navigation methods try the user's contact list first, then the signed-in account, and only then
 * build or update an entry in UnknownUserManager or look the member up by phone number.
 */
package me.core.app.im.util;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contacts.ContactFieldKeys;
import grouptype.GroupTypeUtil;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.core.app.im.newprofile.activity.SystemContactProfileActivity;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTUserInfo;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class ToolsForContact {

    /**
     * Tokens passed to AsyncQueryHandler.startQuery by QueryContactDetailByID, so the handler's
     * onQueryComplete can tell which data kind a cursor holds; each GET_ value is distinct from
     * the others.
     */
    public final static int GET_NAME = 0;
    public final static int GET_COMPANY = 1;
    public static final int GET_PHONE = 2;
    public static final int GET_EMAIL = 3;
    public static final int GET_WEBSITE = 4;
    public static final int GET_ADDRESS = 5;
    public static final int GET_BIRTHDAY = 6;
    public static final int GET_DATE = 7;
    public static final int GET_IM = 9;
    public static final int GET_NOTE = 10;
    public static final int GET_NICKNAME = 11;

    public static final int QueryContactComplete = 11;

    private static final String TAG = "ToolsForContact";

    /**
     * Reads the file at picPath + picPath_s and expects a JSON array of strings whose first
     * element is itself the JSON of a ContactBean, the layout LocalContact2JSON writes. When there
     * is no SD card or the file is missing, getTextContent gives null, Gson turns that into a null
     * list and null is returned; a bean that parses to null also gives null.
     */
    public static ContactBean JSON2LocalContact(String picPath, String picPath_s) {
        String strContent = ToolsForContact.getTextContent(picPath, picPath_s);
        TZLog.d(TAG, "JSON2LocalContact, textContent=" + strContent);

        Gson gson = new Gson();
        List<String> strList = gson.fromJson(strContent, new TypeToken<List<String>>(){}.getType());
        if (strList == null) {
            return null;
        }
        TZLog.d(TAG, "JSON2LocalContact, array0=" + strList.get(0));

        // Second parse: the list element is a JSON string, not an object, so the bean is decoded
        // from it separately.
        ContactBean c = gson.fromJson(strList.get(0), ContactBean.class);
        if(null == c){
            TZLog.i(TAG, "JSON2LocalContact, bean == null");
            return null;
        }

        return c;
    }

    /**
     * Double-encodes the bean, wrapping its JSON as the only string in a JSON array. It then saves
     * the result under the conversation's download path and attaches the file to dtMessage before
     * recording and sending the message.
     */
    public static void LocalContact2JSON(ContactBean localContact, DtSharingContentMessage dtMessage) {
        Gson gson = new Gson();
        String strBean = gson.toJson(localContact);
        List<String> strList = new ArrayList<String>();
        strList.add(strBean);

        strBean = gson.toJson(strList);
        TZLog.d(TAG, "LocalContact2JSON...strBean=" + strBean);
        // The name ties the file to one sender, message and contact; for example, sender 12,
        // message 34 and user 56 give "contact12_34_56".
        String picPath_s = "contact"  + dtMessage.getSenderId() + '_' + dtMessage.getMsgId() + '_' + localContact.getUserId();
        TZLog.d(TAG, "LocalContact2JSON...picPath_s=" + picPath_s);
        String downloadPath = ToolsForAll.GetDownloadPathOfMessage(dtMessage.getConversationUserId());

        // A write failure is printed and the message is neither recorded nor sent.
        try {
            SaveStrInFile(downloadPath + picPath_s, strBean);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Type 94 stores the file in the big clip fields and every other type in the small clip
        // fields. The size is read from disk, so the file must already be written at this point.
        if(dtMessage.getMsgType() == 94) {

            dtMessage.setBigClipId(0);
            dtMessage.setBigClipSize(ToolsForAll.GetFileSize(downloadPath + picPath_s));
            dtMessage.setBigClipName(picPath_s);
            dtMessage.setBigClipPath(downloadPath + picPath_s);
        } else {
            dtMessage.setSmallClipId(0);
            dtMessage.setSmallClipSize(ToolsForAll.GetFileSize(downloadPath + picPath_s));
            dtMessage.setSmallClipName(picPath_s);
            dtMessage.setSmallClipPath(downloadPath + picPath_s);
        }

        // Without a logged-in network connection the message state is set to 3 before it is added
        // to the chat; the message is still passed to sendMessageByType.
        boolean connState = ToolsForConnect.CheckNetworkStatusForLoginedNoDialog();
        if (!connState) {
            dtMessage.setMsgState(3);
        }

        // Order: record the message in the chat, tell chat screens to refresh through
        // REFRESH_CHAT_SEND_CONTACT, then send.
        ChatMgr.getInstance().addMessageToChat(dtMessage, true);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_CHAT_SEND_CONTACT));
        ChatMgr.getInstance().sendMessageByType(dtMessage);
    }


    // query all contact info for a special raw contact ID
    public static void QueryContactDetailByID(AsyncQueryHandler asyncQueryHandler, String contactId) {
        // Starts eleven asynchronous queries on ContactsContract.Data and tags each with a GET_
        // token. Each query is limited to rows whose RAW_CONTACT_ID equals contactId and whose
        // MIMETYPE is one data kind. The method returns at once, and the results arrive in the
        // handler's onQueryComplete, one cursor per token; projection, segment and selectionArgs
        // are reassigned for each query.
        String segment = null;
        String[] selectionArgs;

        // All data kinds live in this one table, so only the mimetype argument separates them.
        Uri uri = ContactsContract.Data.CONTENT_URI;
        // Name
        String[] projection = new String[] { ContactsContract.CommonDataKinds.StructuredName.PREFIX,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
                ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.SUFFIX };

        // The "=?" placeholders are bound from selectionArgs in order: the raw contact id first,
        // then the mimetype.
        segment = ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID + "=? and "
                + ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " =?";
        selectionArgs = new String[] { contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
        asyncQueryHandler.startQuery(GET_NAME, null, uri, projection, segment, selectionArgs, null);

        // Company
        projection = new String[] { ContactsContract.CommonDataKinds.Organization.TITLE,
                ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.DEPARTMENT };
        segment = ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID + "=? and "
                + ContactsContract.CommonDataKinds.Organization.MIMETYPE + " =?";
        selectionArgs = new String[] { contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
        asyncQueryHandler.startQuery(GET_COMPANY, null, uri, projection, segment, selectionArgs, null);

        //nickname
        projection = new String[] {ContactsContract.CommonDataKinds.Nickname.NAME};
        segment = ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID + "=? and "
                + ContactsContract.CommonDataKinds.Nickname.MIMETYPE + " =?";
        selectionArgs = new String[] { contactId, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE };
		asyncQueryHandler.startQuery(GET_NICKNAME, null, uri, projection, segment, selectionArgs, null);
    	

        // Phone
        projection = new String[] { ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER };
        segment = ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=? and "
                + ContactsContract.CommonDataKinds.Phone.MIMETYPE + " =?";
        selectionArgs = new String[] { contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
        asyncQueryHandler.startQuery(GET_PHONE, null, uri, projection, segment, selectionArgs, null);

        // Email
        projection = new String[] { ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.CommonDataKinds.Email.ADDRESS };
        segment = ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + "=? and "
                + ContactsContract.CommonDataKinds.Email.MIMETYPE + " =?";
        selectionArgs = new String[] { contactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };
        asyncQueryHandler.startQuery(GET_EMAIL, null, uri, projection, segment, selectionArgs, null);

        // Website
        projection = new String[] { ContactsContract.CommonDataKinds.Website.TYPE,
                ContactsContract.CommonDataKinds.Website.URL };
        segment = ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID + "=? and "
                + ContactsContract.CommonDataKinds.Website.MIMETYPE + " =?";
        selectionArgs = new String[] { contactId, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE };
        asyncQueryHandler.startQuery(GET_WEBSITE, null, uri, projection, segment, selectionArgs, null);

        // Address (postal)
        projection = new String[] { ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE };
        segment = ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID + "=? and "
                + ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + " =?";
        selectionArgs = new String[] { contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
        asyncQueryHandler.startQuery(GET_ADDRESS, null, uri, projection, segment, selectionArgs, null);

        // Birthday (event: with type 3)
        projection = new String[] { ContactsContract.CommonDataKinds.Event.START_DATE };
        // Birthday rows are events whose TYPE equals TYPE_BIRTHDAY. The GET_DATE query below uses
        // "<>" on the same value, so each event row lands in exactly one of the two results.
        segment = ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID + "=? and "
                + ContactsContract.CommonDataKinds.Event.MIMETYPE + " =? and "
                + ContactsContract.CommonDataKinds.Event.TYPE + "=?";
        selectionArgs = new String[] { contactId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) };
        asyncQueryHandler.startQuery(GET_BIRTHDAY, null, uri, projection, segment, selectionArgs, null);

        // Dates (other events: not type 3)
        projection = new String[] { ContactsContract.CommonDataKinds.Event.TYPE,
                ContactsContract.CommonDataKinds.Event.START_DATE };
        // TYPE is in this projection because the remaining events can be of several types.
        segment = ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID + "=? and "
                + ContactsContract.CommonDataKinds.Event.MIMETYPE + " =? and "
                + ContactsContract.CommonDataKinds.Event.TYPE + "<>?";
        selectionArgs = new String[] { contactId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) };
        asyncQueryHandler.startQuery(GET_DATE, null, uri, projection, segment, selectionArgs, null);

        // IM
        projection = new String[] { ContactsContract.CommonDataKinds.Im.TYPE,
                ContactsContract.CommonDataKinds.Im.DATA, ContactsContract.CommonDataKinds.Im.PROTOCOL };
        segment = ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID + "=? and "
                + ContactsContract.CommonDataKinds.Im.MIMETYPE + " =?";
        selectionArgs = new String[] { contactId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE };
        asyncQueryHandler.startQuery(GET_IM, null, uri, projection, segment, selectionArgs, null);

        // Note
        projection = new String[] { ContactsContract.CommonDataKinds.Note.NOTE };
        segment = ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID + "=? and "
                + ContactsContract.CommonDataKinds.Note.MIMETYPE + " =?";
        selectionArgs = new String[] { contactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };
        asyncQueryHandler.startQuery(GET_NOTE, null, uri, projection, segment, selectionArgs, null);
    }

    /**
     * Replaces any existing file with textContent encoded in the platform default charset, which
     * getTextContent reads back as UTF-8. Errors while opening or writing are printed and
     * rethrown as IOException; failures in createNewFile or close also propagate.
     */
    public static void SaveStrInFile(String fileName, String textContent) throws IOException {
        File f = new File(fileName);
        // Deleting and recreating leaves an empty file in place even if the write below then
        // fails.
        if (f.exists()){
            f.delete();
        }

        f.createNewFile();

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(f);

            fos.write(textContent.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally{
            // The stream is closed whether or not the write threw. An IOException from close
            // propagates and, if the write also failed, replaces the earlier exception.
            if(fos != null){
                fos.close();
            }
        }
    }

    /**
     * Returns the UnknownUserManager entry for the member's user id. If none exists, it creates
     * and stores one from the member's Elrania id, user id, display name and contact number. An
     * existing entry only takes the member's display name, and is saved again, when its own name
     * is null or empty; its other fields are left as stored.
     */
    public static DTContact createUnknowContact(ContactListItemModel groupMember) {
        DTContact unknowContact = UnknownUserManager.getInstance().getContact(groupMember.getUserId());
        if(null == unknowContact){
            TZLog.d(TAG, "getUnknowContact can't found contact in unknown user list");

            DTContact newContact = new DTContact();
            newContact.setElraniaId(groupMember.getElraniaId());
            newContact.setUserId(groupMember.getUserId());
            newContact.setDisplayName(groupMember.getDisplayName());
            newContact.setPhoneNumber(groupMember.getContactNum());

            UnknownUserManager.getInstance().updateContact(newContact);

            return newContact;
        }else{
            if(unknowContact.getDisplayName() == null || "".equals(unknowContact.getDisplayName())){
                TZLog.d(TAG, "getUnknowContact exist contact name is empty");
                unknowContact.setDisplayName(groupMember.getDisplayName());
                UnknownUserManager.getInstance().updateContact(unknowContact);
            }
            return unknowContact;
        }
    }

    /**
     * Same lookup-or-create as createUnknowContact, fed from the userID, elraniaID, fullName and
     * phone of a DTUserProfileInfo.
     */
    public static DTContact createUnknowContactWithProfileInfo(DTUserProfileInfo contactInfo) {
        DTContact unknowContact = UnknownUserManager.getInstance().getContact(contactInfo.userID);
        if(null == unknowContact){
            TZLog.d(TAG, "getUnknowContact can't found contact in unknown user list");

            DTContact newContact = new DTContact();
            newContact.setElraniaId(contactInfo.elraniaID);
            newContact.setUserId(contactInfo.userID);
            newContact.setDisplayName(contactInfo.fullName);
            newContact.setPhoneNumber(contactInfo.phone);

            UnknownUserManager.getInstance().updateContact(newContact);

            return newContact;
        }else{
            if(unknowContact.getDisplayName() == null || "".equals(unknowContact.getDisplayName())){
                TZLog.d(TAG, "getUnknowContact exist contact name is empty");
                unknowContact.setDisplayName(contactInfo.fullName);
                UnknownUserManager.getInstance().updateContact(unknowContact);
            }
            return unknowContact;
        }
    }

    /**
     * Variant for DTUserInfo: publicUserId becomes the Elrania id and the phone number is stored
     * as an empty string. It is reached only through navigateToContactInfoActivity(Activity,
     * DTUserInfo).
     */
    private static DTContact createUnknowContactWithProfileInfo(DTUserInfo userInfo) {
        DTContact unknowContact = UnknownUserManager.getInstance().getContact(userInfo.userId);
        if(null == unknowContact){
            TZLog.d(TAG, "getUnknowContact can't found contact in unknown user list");

            DTContact newContact = new DTContact();
            newContact.setElraniaId(userInfo.publicUserId);
            newContact.setUserId(userInfo.userId);
            newContact.setDisplayName(userInfo.displayName);
            newContact.setPhoneNumber("");

            UnknownUserManager.getInstance().updateContact(newContact);

            return newContact;
        }else{
            if(unknowContact.getDisplayName() == null || "".equals(unknowContact.getDisplayName())){
                TZLog.d(TAG, "getUnknowContact exist contact name is empty");
                unknowContact.setDisplayName(userInfo.displayName);
                UnknownUserManager.getInstance().updateContact(unknowContact);
            }
            return unknowContact;
        }
    }


    /**
     * Linear search over the string resources in GlobalForContactType.DefaultContactsTypes. It
     * returns the 1-based position of the first label equal to strType, or 3 when none matches;
     * for example, a label equal to the second resource string yields 2. strType must not be null,
     * since equals is called on it. Labels are compared with the strings of the current resources,
     * so text that does not match them exactly falls back to the default.
     */
    public static int getDefaultContactsType(String strType) {
        int i = 0;
        for (int type : GlobalForContactType.DefaultContactsTypes) {
            String strT = DTApplication.getInstance().getResources().getString(type);
            boolean bEqual = strType.equals(strT);
            if (bEqual == true) {
                return i + 1;
            }
            i++;
        }
        return 3;
    }

    /**
     * Same 1-based search over GlobalForContactType.EmailTypes, with 3 when nothing matches.
     */
    public static int getEmailType(String strType) {
        int i = 0;
        for (int type : GlobalForContactType.EmailTypes) {
            String strT = DTApplication.getInstance().getResources().getString(type);
            boolean bEqual = strType.equals(strT);
            if (bEqual == true) {
                return i + 1;
            }
            i++;
        }
        return 3;
    }

    /**
     * Same 1-based search over GlobalForContactType.EventTypes, with 2 when nothing matches.
     */
    public static int getEventType(String strType) {
        int i = 0;
        for (int type : GlobalForContactType.EventTypes) {
            String strT = DTApplication.getInstance().getResources().getString(type);
            boolean bEqual = strType.equals(strT);
            if (bEqual == true) {
                return i + 1;
            }
            i++;
        }
        return 2;
    }

    /**
     * Same 1-based search over GlobalForContactType.PhoneTypes, with 7 when nothing matches.
     */
    public static int getPhoneType(String strType) {
        int i = 0;
        for (int type : GlobalForContactType.PhoneTypes) {
            String strT = DTApplication.getInstance().getResources().getString(type);
            boolean bEqual = strType.equals(strT);
            if (bEqual == true) {
                return i + 1;
            }
            i++;
        }
        return 7;
    }

    /**
     * Same 1-based search over GlobalForContactType.HomepageTypes, with 7 when nothing matches.
     */
    public static int getHomepageType (String strType) {
        int i = 0;
        for (int type : GlobalForContactType.HomepageTypes) {
            String strT = DTApplication.getInstance().getResources().getString(type);
            boolean bEqual = strType.equals(strT);
            if (bEqual == true)
                return i + 1;
            i++;
        }
        return 7;
    }

    /**
     * Returns null when there is no SD card or the file is missing, and an empty string when
     * opening, mapping or reading fails. Otherwise it returns the whole file decoded as UTF-8. The
     * file is memory-mapped read-only and copied into a byte array sized by its length, so that
     * length must fit in an int.
     */
    private static String getTextContent(String picPath, String picPath_s) {
        if (SDCardUtil.hasSDCard()) {
            File file = new File(picPath + picPath_s);
            if (!SDCardUtil.checkFileExist(picPath, picPath_s)) {
                return null;
            }
            RandomAccessFile rdf = null;
            try {
                rdf = new RandomAccessFile(file, "r");
                long length = rdf.length();
                ByteBuffer mbb =

                        rdf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,
                                length);
                byte[] b = new byte[(int) length];
                // Absolute get(i) reads each byte without moving the buffer position.
                for (int i = 0; i < b.length; i++) {
                    b[i] = mbb.get(i);

                }
                return new String(b, "utf-8");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the RandomAccessFile also closes its channel. A close error is printed,
                // and the value already chosen by the try or catch blocks is still returned.
                if (rdf != null) {
                    try {
                        rdf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return "";
        } else {
            return null;
        }
    }

    /**
     * Chooses a profile screen for userInfo. If ContactDataManager knows the user id, it opens
     * that contact. If the id is the signed-in account's, it opens the user's own profile
     * (NewProfileActivity with 0). Otherwise it opens an unknown-user entry created or refreshed
     * from userInfo. A known contact wins even over the own-account check.
     */
    public static void navigateToContactInfoActivity(final Activity context, DTUserInfo userInfo) {
        ContactListItemModel contact = ContactDataManager.getInstance().getContactById(userInfo.userId);
        if(null != contact)  {
            ElraniaContactProfileActivity.start(context, contact);
            return;
        }

        if (userInfo.userId == AccountManager2.getInstance().getUserIdLong()) {
            NewProfileActivity.start(context, 0);
            return;
        }

        DTContact unknowContact = createUnknowContactWithProfileInfo(userInfo);
        if(unknowContact != null) {
            ElraniaContactProfileActivity.start(context, unknowContact);
        }
    }

    /**
     * Same three-step choice for a DTUserProfileInfo, using the public
     * createUnknowContactWithProfileInfo overload.
     */
    public static void navigateToContactInfoActivity(final Activity context, DTUserProfileInfo profileInfo) {
        ContactListItemModel contact = ContactDataManager.getInstance().getContactById(profileInfo.getUserID());
        if(null != contact)  {
            ElraniaContactProfileActivity.start(context, contact);
            return;
        }

        if (profileInfo.getUserID() == AccountManager2.getInstance().getUserIdLong()) {
            NewProfileActivity.start(context, 0);
            return;
        }

        DTContact unknowContact = createUnknowContactWithProfileInfo(profileInfo);
        if(unknowContact != null) {
            ElraniaContactProfileActivity.start(context, unknowContact);
        }
    }


    /**
     * A user id of 0 sends the member straight to the phone-number path. Members with an id first
     * go through the same contact-list and own-account checks as navigateToContactInfoActivity.
     * After that, members of a group that GroupTypeUtil.isPstnGroup accepts are also shown by
     * phone number, and all others as unknown users.
     */
    public static void navigateToGroupMemberInfoActivity(final Activity context, int groupType, ContactListItemModel groupMember) {
        if(groupMember.getUserId()!= 0){
            ContactListItemModel contact = ContactDataManager.getInstance().getContactById(groupMember.getUserId());
            if(null != contact) {
                ElraniaContactProfileActivity.start(context, contact);
                return;
            }

            if(groupMember.getUserId() == AccountManager2.getInstance().getUserIdLong()){
                NewProfileActivity.start(context, 0);
                return;
            }

            if(GroupTypeUtil.isPstnGroup(groupType) ){ // elrania phone group
                navigateToPstnGroupMemberInfoActiviy(context, groupMember);
            }else{
                DTContact unknowContact = createUnknowContact(groupMember);
                if(unknowContact != null) {
                    ElraniaContactProfileActivity.start(context, unknowContact);
                }
            }
        }else{
            navigateToPstnGroupMemberInfoActiviy(context, groupMember);
        }
    }

    /**
     * Shows the device contact whose number matches the member's contact number. When the number
     * is null, empty or unmatched, it builds a ContactBean holding only the display name and one
     * phone entry labelled with the contacts_type_main string. It then opens
     * SystemContactProfileActivity with that bean; a null number still goes into the entry.
     */
    public static void navigateToPstnGroupMemberInfoActiviy(final Activity context, ContactListItemModel groupMember) {
        String userPhoneNunber = groupMember.getContactNum();
        ContactListItemModel localContact = null;
        if(userPhoneNunber != null && !"".equals(userPhoneNunber)){
            localContact = ContactDataManager.getInstance().findContactByNumber(userPhoneNunber);
            if(localContact != null){
                TZLog.d(TAG, "onClickMemberItem found the local conact phoneNumber = " + userPhoneNunber);
            }
        }

        if(localContact != null){
            SystemContactProfileActivity.start(context, localContact);
        }else{
            ContactBean self = new ContactBean();
            ArrayList<Map<String, String>> phoneArray = new ArrayList<Map<String, String>>();

            Map<String, String> phones = new HashMap<String, String>();
            phones.put(ContactFieldKeys.personPhoneLabelKey, DTApplication.getInstance().getString(R.string.contacts_type_main));
            phones.put(ContactFieldKeys.personPhoneKey, userPhoneNunber);
            self.setDisplayName(groupMember.getDisplayName());
            phoneArray.add(phones);
            self.setPhoneArray(phoneArray);

            SystemContactProfileActivity.start(context, self);
        }
    }

}
