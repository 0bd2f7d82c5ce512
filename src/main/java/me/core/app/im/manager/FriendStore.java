package me.core.app.im.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import me.syvovik.app.im.datatype.DTFriend;

/**
 * Keeps the friends of the server's friend list in dt_user, the table initElraniaFriendList loads
 * them from at the next start. A group in that list (type other than 0) is kept by its download.
 */
public class FriendStore {

	/** Writes on the database thread; the row's local columns (reserved*) stay as they were. */
	public static void saveFriend(final DTFriend friend) {
		if (friend.type != 0) {
			return;
		}
		MainLooperThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
				ContentValues values = new ContentValues();
				values.put("userId", friend.userId);
				values.put("elraniaId", friend.dingonteId);
				values.put("name", friend.displayName);
				values.put("md5PhoneNum", friend.md5PhoneNumber);
				values.put("md5PhoneNum2", friend.md5PhoneNumber2);
				values.put("md5Email", friend.md5Email);
				values.put("facebookId", friend.facebookId);
				values.put("flag", friend.flag);
				values.put("devicesVersionCode", friend.devicesVersionCode);
				values.put("profileVersionCode", friend.profileVersionCode);
				values.put("areaCode", friend.areaCode);
				values.put("countryCode", friend.countryCode);
				if (db.update("dt_user", values, "userId = ?", new String[]{String.valueOf(friend.userId)}) == 0) {
					db.insert("dt_user", null, values);
				}
			}
		});
	}
}
