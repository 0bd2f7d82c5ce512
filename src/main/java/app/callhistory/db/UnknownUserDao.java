/*
 * Loads rows of dt_unknown_user into DTContact objects, either all at once as a map keyed by
 * userId or one row by userId. Both methods map columns the same way: reserved1 to the display
 * name, reserved2 through setSenedInviteDay, and reserved3 to the delete master-slave string. The
 * bulk loader catches every exception and returns what it has gathered. The single lookup lets
 * exceptions reach the caller.
 */
package app.callhistory.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.log.TZLog;

public abstract class UnknownUserDao {

    /**
     * The returned raw map holds boxed Long userId keys and DTContact values. It is never null: it
     * is empty when the table is empty or when the read fails before any row.
     */
    public static Map loadUnknownUserMap() {
        Map map = new HashMap<>();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        String sqlStr = "select * from dt_unknown_user;";
        Cursor cursor = null;
        // Any failure, including opening the database, is logged, and the partly filled map is
        // still returned.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabaseSafe();
            cursor = db.rawQuery(sqlStr, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                    long elraniaId = cursor.getLong(cursor.getColumnIndex("elraniaId"));
                    int countryCode = cursor.getInt(cursor.getColumnIndex("countryCode"));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNum"));
                    String displayName = cursor.getString(cursor.getColumnIndex("reserved1"));
                    String displayNameMask = displayName;
                    TZLog.d("DBUnknownUserInit", "InitUnknownUserMapFromDB displayName = " + displayNameMask);
                    String reserved2 = cursor.getString(cursor.getColumnIndex("reserved2"));
                    String deleteMasterSlaveStr = cursor.getString(cursor.getColumnIndex("reserved3"));
                    DTContact contact = new DTContact();
                    contact.setUserId(userId);
                    contact.setElraniaId(elraniaId);
                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(phoneNumber);
                    contact.setDisplayName(displayName);
                    contact.setSenedInviteDay(reserved2);
                    contact.setDeleteMasterSlaveStr(deleteMasterSlaveStr);
                    // If two rows share a userId, the later row read replaces the earlier entry.
                    map.put(userId, contact);
                }
            }
        } catch (Exception e) {
            TZLog.e("DBUnknownUserInit", "InitUnknownUserMapFromDB err : " + e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Returns null when no row has this userId.
     */
    public static DTContact queryUnknownUser(long userId) {
        DTContact unknownUser = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        // userId is a long written into the SQL as decimal digits; for example 42 gives "select *
        // from dt_unknown_user where userId = 42 ;".
        String sqlStr = "select * from dt_unknown_user where userId = " + userId + " ;";
        SQLiteDatabase db = dbHelper.getWritableDatabaseSafe();
        Cursor cursor = db.rawQuery(sqlStr, null);
        if (cursor != null && cursor.getCount() > 0) {
            // Each matching row builds a contact, and the last one read is the one returned.
            while (cursor.moveToNext()) {
                long query_userId = cursor.getLong(cursor.getColumnIndex("userId"));
                long query_elraniaId = cursor.getLong(cursor.getColumnIndex("elraniaId"));
                int query_countryCode = cursor.getInt(cursor.getColumnIndex("countryCode"));
                String query_phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNum"));
                String query_displayName = cursor.getString(cursor.getColumnIndex("reserved1"));
                String query_displayNameMask = query_displayName;
                TZLog.d("DBUnknownUserInit", "selectUnknownUserForUserId displayName:  " + query_displayNameMask);
                String query_reserved2 = cursor.getString(cursor.getColumnIndex("reserved2"));
                String deleteMasterSlaveStr = cursor.getString(cursor.getColumnIndex("reserved3"));
                DTContact contact = new DTContact();
                contact.setUserId(query_userId);
                contact.setElraniaId(query_elraniaId);
                contact.setCountryCode(query_countryCode);
                contact.setPhoneNumber(query_phoneNumber);
                contact.setDisplayName(query_displayName);
                contact.setSenedInviteDay(query_reserved2);
                contact.setDeleteMasterSlaveStr(deleteMasterSlaveStr);
                unknownUser = contact;
            }
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return unknownUser;
    }
}
