/*
 * Stores the blocked-user list in the SQLite table dt_block_user, one row per userId, through the
 * shared writable database from DatabaseHelper. getAllBlockUsers reads every row into a map of
 * userId to DTBlockUser. saveBlockUser updates an existing row or inserts a new one.
 * deleteBlockUser removes rows by userId.
 */
package app.blockuser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import app.callhistory.db.DatabaseHelper;
import me.core.app.im.datatype.DTBlockUser;
import me.syvovik.app.im.log.TZLog;

public abstract class BlockUserStorage {
    public static Map getAllBlockUsers() {
        Map blockUserMap = new HashMap<>();
        SQLiteDatabase sqliteDatabase = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String queryString = "dt_block_user";
        // Reads only three columns, so the cursor indexes 0, 1 and 2 below follow the order of
        // this array.
        Cursor c = sqliteDatabase.query(queryString, new String[]{"userId", "elraniaId", "displayName"}, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                long userId = c.getLong(0);
                long elraniaId = c.getLong(1);
                String dispayName = c.getString(2);
                DTBlockUser dtBlockUser = new DTBlockUser();
                dtBlockUser.userID = userId;
                dtBlockUser.elraniaID = elraniaId;
                dtBlockUser.displayName = dispayName;
                // The key is the boxed userId, so if two rows share a userId the later row
                // replaces the earlier one in the map.
                blockUserMap.put(userId, dtBlockUser);
            }
            c.close();
        }
        return blockUserMap;
    }

    /**
     * Deleting a userId that has no row changes nothing and raises no error.
     */
    public static void deleteBlockUser(long userId) {
        TZLog.d("UnBlockUserStorage", ("deleteBlockUser : " + userId) );
        SQLiteDatabase sqliteDatabase = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String whereClause = "userId =?";
        String[] whereArgs = new String[]{"" + userId};
        sqliteDatabase.delete("dt_block_user", whereClause, whereArgs);
    }

    public static void saveBlockUser(long userId, long elraniaId, String displayName) {
        TZLog.d("UnBlockUserStorage", (" doSaveBlockUser userId " + userId) );

        SQLiteDatabase sqliteDatabase = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        int userExistInDTBlockUser = 0;

        // count(*) always returns one row, so moving to the first row and reading column 0 gives 0
        // for a new user and 1 or more for an existing one.
        Cursor c = sqliteDatabase.rawQuery("select count(*) from dt_block_user where userId=? ", new String[]{String.valueOf(userId)});
        if (c != null) {
            c.moveToNext();
            userExistInDTBlockUser = c.getInt(0);
            c.close();
        }

        ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        cv.put("elraniaId", elraniaId);
        cv.put("displayName", displayName);

        // A count above zero updates every row with this userId in place, so repeated saves keep
        // at most one row per user instead of adding duplicates.
        if(userExistInDTBlockUser > 0) {
            sqliteDatabase.update("dt_block_user", cv, "userId = ?", new String[]{""+userId});
        } else {
            sqliteDatabase.insert("dt_block_user", null, cv);
        }
    }
}
