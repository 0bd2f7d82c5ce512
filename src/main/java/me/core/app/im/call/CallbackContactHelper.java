/*
 * Makes sure the device contacts hold an entry for the callback caller, using the current
 * activity's ContentResolver. addCallbackContact looks the entry up by display name with
 * findCallbackContact. It inserts a new contact with insertContact when nothing usable is found.
 * When the contact exists but lacks the number, it rewrites the phone rows with
 * updateContactNumber. Batch failures are printed and swallowed, so callers get no signal of
 * success.
 */
package me.core.app.im.call;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

public abstract class CallbackContactHelper {
    public static void addCallbackContact(String phoneNumber) {
        // Without a current activity there is no resolver to work with, so the whole call does
        // nothing.
        if (DTApplication.getInstance().getCurrentActivity() == null) {
            return;
        }

        ContentResolver resolver = DTApplication.getInstance().getCurrentActivity()
                .getContentResolver();
        String name = DTApplication.getInstance().getString(R.string.call_back_caller_display);
        // A plus sign is prefixed, so an input of 15551234 is stored and compared as +15551234.
        // The later match is an exact string comparison, so a stored number with spaces or dashes
        // counts as absent.
        String number = "+" + phoneNumber;
        boolean isContainsNumber;
        String id;

        Pair<Boolean, String> data = findCallbackContact(resolver, name, number);
        isContainsNumber = data.first;
        id = data.second;
        // An empty id means no contact with this display name had any data row, so a full contact
        // is created with a note and a website. An existing contact that lacks the number only
        // gets its phone rows rewritten. One that already holds the number is left untouched.
        if (id.isEmpty()) {
            insertContact(resolver, name, number, apptype.UrlConstants.WEBSITE_URL, DTApplication.getInstance().getString(R.string.call_back_contact_note));
        } else if (!isContainsNumber) {
            updateContactNumber(resolver, name, number);
        }
    }

    /**
     * Scans every contact and, for each whose display name equals displayName, reads its data rows
     * through the contact's /data sub-URI. It returns true when a phone-type row holds exactly
     * phoneNumber, and that match ends both loops. The id is the RAW_CONTACT_ID of the last data
     * row read, or "" when no matching contact had rows. The cost grows with the size of the whole
     * contact list.
     */
    public static Pair<Boolean, String> findCallbackContact(ContentResolver resolver, String displayName, String phoneNumber) {
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        boolean isContainsNumber = false;
        String id = "";
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (TextUtils.equals(contactName, displayName)) {
                        int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        Uri contactNumberUri = Uri.parse(ContactsContract.Contacts.CONTENT_URI.toString() + "/" + contactId + "/data");
                        Cursor numberCursor = resolver.query(contactNumberUri, null, null, null, null);
                        try {
                            while (numberCursor.moveToNext()) {
                                // The id is taken from every row before the mime type is checked.
                                // A same-name contact with no phone row therefore still yields a
                                // non-empty id, which steers addCallbackContact to an update
                                // instead of an insert.
                                id = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.Contacts.Data.RAW_CONTACT_ID));
                                String mimeTypeStr = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
                                if (TextUtils.equals(mimeTypeStr, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                                    String number = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    if (TextUtils.equals(number, phoneNumber)) {
                                        isContainsNumber = true;
                                        break;
                                    }
                                }
                            }
                        } finally {
                            // Closing the per-contact cursor inside the loop keeps at most one
                            // inner cursor open while the outer scan goes on.
                            numberCursor.close();
                        }
                        // Without a match the scan continues over further same-name contacts, and
                        // each one overwrites id with its own raw contact id.
                        if (isContainsNumber) {
                            break;
                        }
                    }
                }
            }
        } finally {
            // ContentResolver.query may return null, so the outer cursor is closed only when it
            // exists.
            if (cursor != null) {
                cursor.close();
            }
        }
        return new Pair<>(isContainsNumber, id);
    }

    /**
     * Builds one batch of five inserts: a raw contact first, then organization, phone, note and
     * website data rows. Each data row uses a back reference to operation index 0, which attaches
     * it to the raw contact created in the same batch. Reordering the operations so the raw
     * contact is no longer first would link the rows to the wrong result.
     */
    public static void insertContact(ContentResolver resolver, String displayName, String phoneNumber, String website, String note) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // insert raw contact uri
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Uri.parse("content://com.android.contacts/raw_contacts"));
        builder.withValue("account_name", null);
        operations.add(builder.build());

        //insert display name as organization
        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        // Back reference index 0 resolves to the id produced by the raw contact insert, the first
        // element of operations.
        builder.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        // The display name is written as the company of an organization row, not as a structured
        // name row.
        builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, displayName);
        operations.add(builder.build());

        //insert phone info
        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
        operations.add(builder.build());

        //insert note info
        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, note);
        operations.add(builder.build());

        //insert website info
        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.Website.URL, website);
        operations.add(builder.build());

        // Both failure types are printed and dropped. A failed batch leaves the contacts
        // unchanged, and the caller is not told.
        try {
            resolver.applyBatch("com.android.contacts", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one update on data rows that match both the display name and the phone mime type,
     * setting their NUMBER to phoneNumber. Every phone row of every contact with that display name
     * receives the same number.
     */
    public static void updateContactNumber(ContentResolver resolver, String displayName, String phoneNumber) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        //update phone info
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        // Both values are bound through ? placeholders, so the display name is never spliced into
        // the SQL text.
        builder.withSelection("display_name=? and mimetype=?", new String[]{displayName, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
        operations.add(builder.build());

        try {
            resolver.applyBatch("com.android.contacts", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}
