/*
 * Collects one contact's details from the contacts provider through asynchronous queries, each
 * identified by a token, and writes each result into the shared ContactBean as it arrives. Callers
 * start the queries with startQuery, using the tokens this switch handles and a projection whose
 * column order matches the positional reads below. Each handled callback raises queryCount,
 * whether or not it got a cursor. Once the count reaches 11, the phone list is narrowed to the
 * entry matching the list item's number, and the bean and sharing message go to
 * ToolsForContact.LocalContact2JSON.
 */
package app.contact;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contacts.ContactFieldKeys;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.ToolsForContact;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

/**
 *查询联系人信息
 */
public class ContactQueryHandler extends AsyncQueryHandler {
    public Context context;
    /**
     * Bean filled in place by every callback; this same object is passed to LocalContact2JSON at
     * the end.
     */
    public ContactBean contact;
    /**
     * Supplies the number, through getContactNum, that picks the single phone entry kept for
     * sharing.
     */
    public ContactListItemModel contactListItem;
    /**
     * Counts finished callbacks for handled tokens; 11 matches the tokens the switch handles, 0 to
     * 7 and 9 to 11.
     */
    public int queryCount = 0;
    /**
     * Not read here except to pass it on to LocalContact2JSON.
     */
    public DtSharingContentMessage sharingMessage;

    /**
     *构造函数
     * @param context 上下文
     * @param contact 联系人信息实体类
     * @param message 分享消息
     */
    public ContactQueryHandler(Context context, ContactBean contact, DtSharingContentMessage message,ContactListItemModel contactListItem) {
        // AsyncQueryHandler runs each query on a worker thread through this resolver and calls
        // onQueryComplete on the thread whose looper created the handler.
        super(context.getContentResolver());
        this.context = context;
        this.contact = contact;
        this.sharingMessage = message;
        this.contactListItem=contactListItem;
    }

    /**
     * Columns are read by position, so each token's projection must list them in the order read
     * here; every branch closes its cursor after reading.
     */
    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            case 0: // name
                // The count rises before the null check, so a null cursor still counts as a
                // finished query.
                queryCount = queryCount + 1;
                if (cursor != null) {
                    // Each non-null column overwrites its bean field, so with several name rows
                    // the last non-null value of each field wins.
                    while (cursor.moveToNext()) {
                        String prefix = cursor.getString(0);
                        String lastname = cursor.getString(1);
                        String firstnamePhonetic = cursor.getString(2);
                        String middlename = cursor.getString(3);
                        String firstName = cursor.getString(4);
                        String lastnamePhonetic = cursor.getString(5);
                        String suffix = cursor.getString(6);

                        if (prefix != null) {
                            contact.setPrefix(prefix);
                        }
                        if (lastname != null) {
                            contact.setLastname(lastname);
                        }
                        if (firstnamePhonetic != null) {
                            contact.setFirstnamePhonetic(firstnamePhonetic);
                        }
                        if (middlename != null) {
                            contact.setMiddlename(middlename);
                        }
                        if (firstName != null) {
                            contact.setFirstName(firstName);
                        }
                        if (lastnamePhonetic != null) {
                            contact.setLastnamePhonetic(lastnamePhonetic);
                        }
                        if(suffix != null){
                            contact.setSuffix(suffix);
                        }
                    }
                    cursor.close();
                }
                break;
            case 1: // company
                queryCount = queryCount + 1;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Job title and organization get a trailing space when present, e.g.
                        // 'Engineer' becomes 'Engineer '; a null column becomes an empty string.
                        String jobtitle = cursor.getString(0) == null ? "" : cursor.getString(0) + " ";
                        String organization = cursor.getString(1) == null ? "" : cursor.getString(1) + " ";
                        // Department gets no trailing space; the trim checks below skip any value
                        // that is empty or blank.
                        String department = cursor.getString(2) == null ? "" : cursor.getString(2);
                        if (!jobtitle.trim().equals("")) {
                            contact.setJobtitle(jobtitle);
                        }
                        if (!organization.trim().equals("")) {
                            contact.setOrganization(organization);
                        }
                        if (!department.trim().equals("")) {
                            contact.setDepartment(department);
                        }
                    }
                    cursor.close();
                }
                break;
            case 2: // phone
                queryCount = queryCount + 1;
                // The phone list is replaced only when the cursor has rows; with zero rows the
                // bean keeps its previous list.
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Map<String, String>> phoneArray = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        // Column 0 holds the phone type code and column 1 the number text.
                        int intType = cursor.getInt(0);
                        String content = cursor.getString(1);
                        // Types below 1 are raised to 1, so a type of 0 or a negative type gets
                        // the label of type 1.
                        intType = intType < 1 ? 1 : intType;
                        String label = context.getString(GlobalForContactType.getResourceIdByPhoneType(intType));

                        // Each phone becomes one map holding the label resolved from the type's
                        // string resource and the raw number.
                        Map<String, String> phone = new HashMap<>();
                        phone.put(ContactFieldKeys.personPhoneLabelKey, label);
                        phone.put(ContactFieldKeys.personPhoneKey, content);
                        phoneArray.add(phone);
                    }
                    contact.setPhoneArray(phoneArray);
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case 3: // email
                queryCount = queryCount + 1;
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Map<String, String>> emailArray = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        int intType = cursor.getInt(0);
                        String content = cursor.getString(1);
                        intType = intType < 1 ? 1 : intType;
                        // The type indexes the table at type minus 1, so type 1 reads
                        // EmailTypes[0]; the clamp above keeps the index from going negative.
                        String label = context.getString(GlobalForContactType.EmailTypes[intType - 1]);
                        Map<String, String> email = new HashMap<>();
                         email.put(ContactFieldKeys.emailLabelKey, label);
                        email.put(ContactFieldKeys.emailContentKey, content);
                        emailArray.add(email);
                    }
                    contact.setEmailArray(emailArray);
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case 4: // url
                queryCount = queryCount + 1;
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Map<String, String>> urlArray = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        int intType = cursor.getInt(0);
                        String content = cursor.getString(1);
                        intType = intType < 1 ? 1 : intType;
                        // Home page type n reads HomepageTypes[n - 1], after the same clamp to at
                        // least 1.
                        String label = context.getString(GlobalForContactType.HomepageTypes[intType - 1]);
                        Map<String, String> url = new HashMap<>();
                        url.put(ContactFieldKeys.urlLabelKey, label);
                        url.put(ContactFieldKeys.urlContentKey, content);
                        urlArray.add(url);
                    }
                    contact.setUrlArray(urlArray);
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case 5: // address
                queryCount = queryCount + 1;
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Map<String, String>> addressArray = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        int intType = cursor.getInt(0);

                        String country = cursor.getString(1);
                        String state = cursor.getString(2);
                        String city = cursor.getString(3);
                        String street = cursor.getString(4);
                        String zip = cursor.getString(5);
                        intType = intType < 1 ? 1 : intType;
                        // Address labels come from DefaultContactsTypes, the same table the
                        // instant-messaging branch uses for its label.
                        String label = context.getString(GlobalForContactType.DefaultContactsTypes[intType - 1]);

                        // One map per address row, holding the label plus country, state, city,
                        // street and zip, any of which may be null.
                        Map<String, String> address = new HashMap<>();
                        address.put(ContactFieldKeys.addressLabelKey, label);
                        address.put(ContactFieldKeys.countryKey, country);
                        address.put(ContactFieldKeys.stateKey, state);
                        address.put(ContactFieldKeys.cityKey, city);
                        address.put(ContactFieldKeys.streetKey, street);
                        address.put(ContactFieldKeys.zipKey, zip);
                        addressArray.add(address);
                    }
                    contact.setAddressArray(addressArray);
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case 6: // birthday
                queryCount = queryCount + 1;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Every row overwrites the birthday, null included, so the last row
                        // decides the value.
                        String birthday = cursor.getString(0);
                        contact.setBirthday(birthday);
                    }
                    cursor.close();
                }
                break;
            case 7: // dates
                queryCount = queryCount + 1;
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Map<String, String>> dateArray = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        int intType = cursor.getInt(0);
                        String content = cursor.getString(1);
                        intType = intType < 1 ? 1 : intType;
                        // Event type n reads EventTypes[n - 1], after the clamp.
                        String label = context.getString(GlobalForContactType.EventTypes[intType - 1]);
                        Map<String, String> date = new HashMap<>();
                        date.put(ContactFieldKeys.datesLabelKey, label);
                        date.put(ContactFieldKeys.datesContentKey, content);
                        dateArray.add(date);
                    }

                    contact.setDateArray(dateArray);
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case 9: // instant messaging
                queryCount = queryCount + 1;
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Map<String, String>> imArray = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        int intType = cursor.getInt(0);
                        String username = cursor.getString(1);
                        // Column 2 holds the protocol code, clamped like the type, so protocol 0
                        // reads ProtocolTypes[0].
                        int protocolType = cursor.getInt(2);
                        intType = intType < 1 ? 1 : intType;
                        protocolType=protocolType<1?1:protocolType;
                        String label = context.getString(GlobalForContactType.DefaultContactsTypes[intType - 1]);
                        String protocol = context.getString(GlobalForContactType.ProtocolTypes[protocolType - 1]);

                        Map<String, String> im = new HashMap<>();
                        im.put(ContactFieldKeys.instantMessageLabelKey, label);
                        im.put(ContactFieldKeys.usernameKey, username);
                        im.put(ContactFieldKeys.serviceKey, protocol);
                        imArray.add(im);
                    }
                    contact.setImArray(imArray);
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case 10: // note
                queryCount = queryCount + 1;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String note = cursor.getString(0);
                        // Only an exact empty string is skipped; any other value, null included,
                        // replaces the note, and the last row wins.
                        if (!("").equals(note)) {
                            contact.setNote(note);
                        }
                    }
                    cursor.close();
                }
                break;
            case 11: // nickname
                queryCount = queryCount + 1;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String nickname = cursor.getString(0);
                        // Null nicknames are skipped; among several rows the last non-null one
                        // wins.
                        if (nickname != null) {
                            contact.setNickname(nickname);
                        }
                    }
                    cursor.close();
                }
                break;
            // Other tokens neither fill fields nor raise queryCount, but the completion check
            // below still runs.
            default:
                break;
        }
        

        // all queries have completed
        if (queryCount >= 11) {
           // The bean is marked with kind "0" before its phone list is narrowed.
           contact.setKind("0");
            //如果本地通信录联系人有多组电话号码，肯定只会分享其中的电话号码的联系人信息
            //整理当前联系人电话号码
            ArrayList<Map<String,String>> phoneNumbers = contact.getPhoneArray();
            // Holds the first phone map whose digits equal the list item's number; stays null when
            // none match.
            Map<String,String> matchedPhone = null;
            // Every value in a map, label as well as number, goes through PhoneNumberParser, whose
            // non-null result replaces it, then loses all non-digit characters. Example: '+1 (555)
            // 010-2000' from the list item and a stored value that parses to '1-555-010-2000' both
            // reduce to '15550102000' and match.
            for (Map<String,String> map:phoneNumbers){
                String contactNum = contactListItem.getContactNum();
                List<String> digitsList = new ArrayList<>();
                for (String value : map.values()) {
                    String parsed = PhoneNumberParser.parserPhoneNumber(value);
                    if (parsed != null) {
                        value = parsed;
                    }
                    digitsList.add(value.replaceAll("\\D", ""));
                }
                // Digit strings must be equal, so '5550102000' does not match '15550102000'.
                if (digitsList.contains(contactNum.replaceAll("\\D", ""))) {
                    matchedPhone = map;
                    break;
                }
            }
            if (matchedPhone != null) {
                ArrayList<Map<String,String>> phoneNumberList = new ArrayList<>();
                phoneNumberList.add(matchedPhone);
                // When a phone matched, the phone list is cut to this single entry before
                // ToolsForContact.LocalContact2JSON is called with contact and sharingMessage.
                contact.setPhoneArray(phoneNumberList);
            }
                // Also runs when no phone matched, in which case the bean keeps its full phone
                // list.
                ToolsForContact.LocalContact2JSON(contact,sharingMessage);
        }
    }
}
